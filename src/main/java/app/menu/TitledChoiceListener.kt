package app.menu

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

/**
 * Stores the checkbox state of the remove folder dialog.
 */
class TitledChoiceListener(
    val checked: Ref.BooleanRef
) : DialogInterface.OnMultiChoiceClickListener {

    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
        isChecked: Boolean
    ) {
        // The dialog has one checkbox, so which is not read. The last toggle wins.
        checked.element = isChecked
    }

}
