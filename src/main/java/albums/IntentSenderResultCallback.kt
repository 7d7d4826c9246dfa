package albums

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.garrilin.ui.screens.album.AlbumInfoActivity

/**
 * Answer to the request for write access to the album's files (Android 10+): granted, the tracks
 * still pending are saved again; refused, the loading dialog closes.
 */
class IntentSenderResultCallback(private val activity: AlbumInfoActivity) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.saveChanges()
        } else {
            activity.dismissLoadingDialog()
        }
    }
}
