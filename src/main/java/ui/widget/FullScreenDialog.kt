/*
 * Dialog that shows a fixed layout with no title on a transparent window background and tolerates
 * dismissal when it is not showing.
 */
package ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import app.util.Logger2
import com.garrilin.R

class FullScreenDialog(context: Context) : Dialog(context) {
    override fun dismiss() {
        // Dismissal is skipped when the dialog is not showing, and any exception is logged rather
        // than thrown.
        try {
            if (isShowing) {
                super.dismiss()
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_full_screen)
        getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
