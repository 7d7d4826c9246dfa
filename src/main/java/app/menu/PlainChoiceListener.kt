package app.menu

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

/**
 * Stores the checkbox state of the delete from device dialog.
 */
class PlainChoiceListener(
    val checked: Ref.BooleanRef
) : DialogInterface.OnMultiChoiceClickListener {

    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
        isChecked: Boolean
    ) {
        // There is only one checkbox, so which is ignored. The latest toggle overwrites the
        // earlier value.
        checked.element = isChecked
    }

}
