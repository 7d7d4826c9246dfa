package app.engagement

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
import com.google.android.play.core.install.model.InstallStatus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.TestLibrary

/**
 * MainActivity's update check through Play's real app-update library, which keeps one manager per
 * process (so this class has a JVM of its own). No Play Store answers the check here; the Play
 * Store's broadcast of a downloaded update is sent as it would send it.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = TestLibrary.reset()

    @Test
    fun downloadedUpdateOffersARestart() {
        TestLibrary.startFirebase(app)
        TestLibrary.startMusicService(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        app.sendBroadcast(Intent("com.google.android.play.core.install.ACTION_INSTALL_STATUS")
            .putExtra("package.name", app.packageName).putExtra("install.status", InstallStatus.DOWNLOADED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.inAppReviewManager!!.isUpdatePending)
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.update_downloaded)))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
