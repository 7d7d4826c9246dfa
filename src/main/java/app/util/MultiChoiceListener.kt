/*
 * Copies the checked state of whichever item was clicked into the shared boolean holder.
 */
package app.util

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class MultiChoiceListener(private val checkedHolder: Ref.BooleanRef) :
    DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checkedHolder.element = isChecked
    }
}
