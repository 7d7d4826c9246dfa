/*
 * Reacts to a finished release lookup by closing the loading dialog. When the screen was started
 * for a result, a failed lookup finishes it as cancelled; otherwise it asks the user which groups
 * of release data to import. Two shared boolean refs carry the checkbox state from
 * MultiChoiceListener to ImportConfirmListener.
 */
package discogs.search

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.garrilin.R
import com.garrilin.discogs.ui.DiscogsSearchActivity
import discogs.model.ReleaseMetadata
import kotlin.jvm.internal.Ref

internal class ImportDialogObserver(private val activity: DiscogsSearchActivity) : Function1<ReleaseMetadata?, Unit> {
    override fun invoke(release: ReleaseMetadata?) {

        activity.dismissLoadingDialog()

        // If the activity was not started for a result, closing the loading dialog is all that
        // happens.
        if (activity.callingActivity != null) {
            if (release == null) {
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
                return
            }

            // Both groups start checked, matching the checks array below, so pressing import
            // without touching the boxes imports everything.
            val releaseChecked = Ref.BooleanRef().apply { element = true }
            val detailsChecked = Ref.BooleanRef().apply { element = true }

            val names = arrayOf(activity.getString(R.string.title_artist), activity.getString(R.string.album_details))
            // The order must match names: index 0 is the artist group and index 1 the details
            // group, which is how MultiChoiceListener maps indexes.
            val checks = booleanArrayOf(releaseChecked.element, detailsChecked.element)

            AlertDialog.Builder(activity)
                .apply {
                    setTitle(R.string.discogs_import_label)
                    setMultiChoiceItems(names, checks, MultiChoiceListener(releaseChecked, detailsChecked))
                    setPositiveButton(R.string.menu_import, ImportConfirmListener(release, releaseChecked, detailsChecked, activity))
                    // Cancel only closes the dialog; the activity stays open with no result set.
                    setNegativeButton(R.string.menu_cancel, null)
                }
                .show()
        }
    }
}
