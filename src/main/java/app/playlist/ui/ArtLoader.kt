/*
 * Fills the playlist screen's cover collage with the playlist's artworks through Glide, and passes
 * along a PaletteLoader for the same activity.
 */
package app.playlist.ui

import com.garrilin.R
import com.garrilin.ui.screens.playlist.PlaylistSongActivity
import com.bumptech.glide.Glide

class ArtLoader(private val activity: PlaylistSongActivity) : Runnable {
    override fun run() {
        val artworks = activity.playlist?.artworks
        // Glide refuses loads for a destroyed activity, so the check keeps this from throwing if
        // it runs late.
        if (!artworks.isNullOrEmpty() && !activity.isDestroyed) {
            activity.viewBinding.coverCollage.setImages(
                Glide.with(activity),
                artworks, R.drawable.album_cover, PaletteLoader(activity)
            )
        }
    }
}
