package app.engagement

import android.os.Looper
import android.util.Log
import app.db.AppDatabase
import app.util.Logger2
import app.util.disableFileLogCoroutine
import app.util.enableFileLogCoroutine
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.ui.screens.main.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testutil.TestLibrary

/**
 * What MainActivity starts on the way: the in-app review after enough plays, through Play's real
 * review library (no Play Store here), and the interstitial ad's gates.
 */
@RunWith(RobolectricTestRunner::class)
class EngagementTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        TestLibrary.startFirebase(app)
        TestLibrary.startMusicService(app)
        ShadowLog.setLoggable("PlayCore", Log.VERBOSE)
        // MainActivity asks for a review only while online.
        TestLibrary.onWifi(app)
        TestLibrary.song("1", "Song")
    }

    @After
    fun reset() {
        disableFileLogCoroutine()
        // The review request, the play count and the last interstitial are kept per process.
        EngagementManager.reviewRequested = false
        InterstitialAdManager::class.java.getDeclaredField("totalPlayCount").apply { isAccessible = true }.setLong(null, 0L)
        TestLibrary.reset()
    }

    private fun played(plays: Int) = AppDatabase.SqlHelpers.instance.writableDatabase
        .execSQL("UPDATE my_songs SET played_count = ?", arrayOf(plays))

    private fun reviewDone() = SettingsStore.preferences!!.edit().putBoolean("ask_for_in_app_review", false).commit()

    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** The requests that reached Play's review library (it logs each one). */
    private fun reviewRequests() = ShadowLog.getLogsForTag("PlayCore").count { "requestInAppReview" in it.msg }

    @Test
    fun reviewIsRequestedOnlyPast50Plays() {
        played(50)
        openMain()
        idle(Duration.ofSeconds(2))
        assertEquals(0, reviewRequests())

        EngagementManager.reviewRequested = false
        played(51)
        openMain()
        TestLibrary.waitFor("the review request") { reviewRequests() == 1 }
        // Without a Play Store the flow fails: the app will ask again, and ads stay held back.
        assertTrue(SettingsStore.preferences!!.getBoolean("ask_for_in_app_review", true))
    }

    /**
     * An unpaid user's screens: the first starts the ad SDK, the next (the SDK has initialized) makes
     * the interstitial manager, which waits for 75 plays, then for an ad (the stand-in loads none);
     * once pro is bought, no manager is made and none would show.
     */
    @Test
    fun interstitialWaitsFor75PlaysThenForAnAdAndNeverForPro() {
        enableFileLogCoroutine(app)
        reviewDone()
        played(74)
        assertNull(openMain().adManager)
        idle()
        val ads = openMain().adManager!!
        assertFalse(ads.apply { showWhenReady = true }.tryShowAd())

        // A new process (the count is read once per process) after 75 plays.
        InterstitialAdManager::class.java.getDeclaredField("totalPlayCount").apply { isAccessible = true }.setLong(null, 0L)
        played(75)
        assertFalse(openMain().adManager!!.apply { showWhenReady = true }.tryShowAd())

        TestLibrary.buyPro(app as MainApplication)
        val pro = openMain()
        assertNull(pro.adManager)
        assertFalse(InterstitialAdManager(pro).apply { showWhenReady = true }.tryShowAd())
        val log = Logger2.getLogFile()!!.readText()
        assertTrue(log, listOf("totalPlayCount = 74", "interstitialAd.isReady = false", "isProVersion = true").all { it in log })
    }
}
