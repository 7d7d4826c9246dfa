/*
 * Copies checkbox ticks from the backup options dialog into seven shared Ref.BooleanRef cells,
 * which BackupConfirmListener reads on confirm. Item indices map in order to option1 through
 * option7; for example, unticking index 2 sets option3 to false. Indices above 6 are ignored.
 */
package app.backup

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

class BackupOptionsChoiceListener(
    private val option1: Ref.BooleanRef,
    private val option2: Ref.BooleanRef,
    private val option3: Ref.BooleanRef,
    private val option4: Ref.BooleanRef,
    private val option5: Ref.BooleanRef,
    private val option6: Ref.BooleanRef,
    private val option7: Ref.BooleanRef
) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, checked: Boolean) {
        when (which) {
            0 -> option1.element = checked
            1 -> option2.element = checked
            2 -> option3.element = checked
            3 -> option4.element = checked
            4 -> option5.element = checked
            5 -> option6.element = checked
            6 -> option7.element = checked
        }
    }

}
