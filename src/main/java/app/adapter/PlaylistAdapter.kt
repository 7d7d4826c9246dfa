/*
 * Shows playlists as compact grid tiles, large rows or normal rows, choosing the layout when views
 * are created. Each bind fills the name, a formatted song count and optional artwork. It then
 * attaches a row click listener and a menu click listener. Built-in playlists hide the menu
 * button.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import app.model.Playlist
import app.playlist.ui.PlaylistFragment
import app.util.AppUtil
import app.util.SettingsStore
import com.garrilin.R
import com.garrilin.ui.views.image.SquareMultiImageView

class PlaylistAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Both settings are read once when the adapter is built. A missing preferences store means
     * artwork is shown.
     */
    val showAlbumArt = SettingsStore.preferences?.getBoolean("show_album_Art", true) ?: true
    val displayMode = SettingsStore.getListingItemSize()
    var requestManager: RequestManager? = null
    /**
     * While compactMode is true, the grid layout is used whatever showAlbumArt and displayMode
     * say.
     */
    var compactMode: Boolean = true
    var fragment: PlaylistFragment? = null
    var playlists: ArrayList<Playlist> = ArrayList()

    override fun getItemCount(): Int {
        return playlists.size
    }

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        val view = when {
            compactMode -> inflater.inflate(R.layout.list_grid_item, parent, false)
            // The large row needs artwork enabled and display mode 2. Any other combination gets
            // the normal row.
            showAlbumArt && displayMode == 2 -> inflater.inflate(R.layout.listitem_playlist_big, parent, false)
            else -> inflater.inflate(R.layout.listitem_playlist, parent, false)
        }
        return PlaylistViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlaylistViewHolder) {
            val current = playlists[position]
            val menuButton = holder.playButton
            val image = holder.artwork
            holder.titleView.text = current.name
            // formatCount builds the label from the song count and the word Song.
            holder.songCountView.text = AppUtil.formatCount(current.songCount, "Song")
            if (showAlbumArt) {
                image.visibility = View.VISIBLE
                image.setImages(requestManager, current.artworks, 0, null)
            } else {
                image.visibility = View.GONE
            }
            // Visibility is set in both branches because recycled holders keep the previous row's
            // state.
            if (current.isBuiltIn) {
                menuButton.visibility = View.GONE
            } else {
                menuButton.visibility = View.VISIBLE
            }
            holder.itemView.setOnClickListener(AlbumClickListener(current, 0))
            // The menu listener captures the position from this bind along with the playlist.
            menuButton.setOnClickListener(DelayedTrackClickListener(this, position, current))
        }
    }

    inner class PlaylistViewHolder(view: View) : BaseViewHolder(view) {
        val playButton: Button = view.findViewById(R.id.menu_btn)!!
        val titleView: TextView = view.findViewById(R.id.title)!!
        val songCountView: TextView = view.findViewById(2131362096)!!
        val artwork: SquareMultiImageView = view.findViewById(2131361894)!!

        /**
         * Resetting the multi-image view keeps a recycled row from showing the previous playlist's
         * artwork.
         */
        override fun releaseImage() {
            artwork.reset()
        }
    }

}
