/*
 * Copies a multi-choice dialog item's checked state into a shared BooleanRef, ignoring which item
 * was clicked.
 */
package app.util

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class BooleanCheckListener(val selected: Ref.BooleanRef) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        selected.element = isChecked
    }
}
