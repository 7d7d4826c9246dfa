/*
 * Handles the import button of the import dialog. It builds a DiscogsResult from the loaded
 * release, keeping only the fields of the groups left checked, returns it to the calling activity
 * and finishes that activity. The two flags are shared by reference with MultiChoiceListener, so
 * they hold the latest checkbox state when the button is pressed.
 */
package discogs.search

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.garrilin.discogs.ui.DiscogsSearchActivity
import discogs.model.DiscogsResult
import discogs.model.ReleaseMetadata
import kotlin.jvm.internal.Ref

internal class ImportConfirmListener(private val release: ReleaseMetadata?,
                                     private val releaseChecked: Ref.BooleanRef,
                                     private val detailsChecked: Ref.BooleanRef,
                                     private val activity: DiscogsSearchActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // With a null release nothing happens and the activity stays open.
        release?.let {
            // Only the fields of the checked groups are passed back; the rest stay null
            val result = DiscogsResult(
                if (releaseChecked.element) it.artists.firstOrNull()?.name else null,
                if (detailsChecked.element) it.title else null,
                if (detailsChecked.element) it.date else null,
                null,
                if (detailsChecked.element) it.coverUrl else null,
                if (detailsChecked.element) it.genres.firstOrNull() else null,
                if (detailsChecked.element) it.label else null,
                null
            )

            // The calling activity reads the result under this extra key. DiscogsResult has to be
            // Parcelable or Serializable for this putExtra overload to apply.
            val intent = Intent().apply { putExtra("RESULT_DISCOGS_TAG", result) }
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

    }
}
