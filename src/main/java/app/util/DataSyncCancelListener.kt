package app.util

import android.content.DialogInterface

/** Cancel of the "reload songs" dialog: closes it and starts nothing. */
class DataSyncCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
