package albums

import android.content.DialogInterface
import com.garrilin.ui.screens.album.AlbumInfoActivity

/**
 * The album cover options: 0 picks a new image, 1 removes the cover, 2 (cancel) only closes the
 * dialog.
 */
class AlbumOptionsClickListener(private val activity: AlbumInfoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> activity.pickImageLauncher.launch("image/*")
            1 -> {
                activity.coverUri = null
                activity.hasCustomCover = true
                activity.loadArtwork()
            }
        }
        dialog.dismiss()
    }
}
