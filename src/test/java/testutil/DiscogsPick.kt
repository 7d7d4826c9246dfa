package testutil

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garrilin.R
import com.garrilin.discogs.ui.DiscogsSearchActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Discogs search that [caller] started with [search]: its first result is tapped and imported, as the user picks it. */
object DiscogsPick {
    /** The finished search screen; its result (shadowOf(it).resultIntent) goes back to [caller]. */
    fun firstRelease(search: Intent, caller: Class<*>): DiscogsSearchActivity {
        val controller = Robolectric.buildActivity(DiscogsSearchActivity::class.java, search)
        shadowOf(controller.get()).setCallingActivity(ComponentName(RuntimeEnvironment.getApplication(), caller))
        val activity = controller.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestLibrary.waitFor("the results") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        TestLibrary.waitFor("the import dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestLibrary.waitFor("the pick") { activity.isFinishing }
        return activity
    }
}
