/*
 * Clears the activity's authErrorDialog reference whenever the launched activity returns, whatever
 * its result code.
 */
package app.ui.listeners

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.garrilin.ui.screens.main.MainActivity

class ClearPendingResultCallback(val activity: MainActivity): ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        activity.authErrorDialog = null
    }
}
