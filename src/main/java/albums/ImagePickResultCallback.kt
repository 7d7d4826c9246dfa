package albums

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.garrilin.ui.screens.album.AlbumInfoActivity

/**
 * Takes the image picked for the album cover: it becomes the new cover and is shown. A cancelled
 * pick (null) changes nothing.
 */
class ImagePickResultCallback(private val activity: AlbumInfoActivity) : ActivityResultCallback<Uri?> {
    override fun onActivityResult(result: Uri?) {
        if (result == null) return
        activity.coverUri = result
        activity.hasCustomCover = false
        activity.loadArtwork()
    }
}
