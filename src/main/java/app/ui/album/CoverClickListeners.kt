package app.ui.album

import android.view.View
import com.garrilin.ui.screens.album.AlbumInfoActivity

/** The delete-cover button: the cover is shown removed, and a save deletes it from the tracks. */
class PickCoverClickListener(private val activity: AlbumInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.coverUri = null
        activity.hasCustomCover = true
        activity.loadArtwork()
    }
}

/** The restore-cover button: back to the album's own cover. */
class BackClickListener(private val activity: AlbumInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.coverUri = null
        activity.hasCustomCover = false
        activity.loadArtwork()
    }
}
