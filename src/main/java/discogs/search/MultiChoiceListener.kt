/*
 * Copies checkbox changes in the import dialog into the two shared flags that
 * ImportConfirmListener reads when import is pressed.
 */
package discogs.search

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class MultiChoiceListener(private val releaseChecked: Ref.BooleanRef,
                                   private val detailsChecked: Ref.BooleanRef) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(di: DialogInterface, i: Int, isChecked: Boolean) {
        // Index 0 is the artist row and index 1 the details row, following the order of the
        // dialog's item array; other indexes are ignored.
        when (i) {
            0 -> {
                releaseChecked.element = isChecked
            }
            1 -> {
                detailsChecked.element = isChecked
            }
        }
    }
}
