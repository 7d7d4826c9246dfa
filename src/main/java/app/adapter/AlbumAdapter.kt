/*
 * Supplies album rows to a RecyclerView and picks one of four item layouts. compact is checked
 * first, then listMode, then the art and size settings read when the adapter is built. Set
 * compact, listMode and albums before views are created or the list is refreshed.
 * AlbumMenuListener reads viewModel to run offline and favorite actions.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import app.menu.dispatch.dpToPx
import app.model.Album
import app.util.AppUtil
import app.util.SettingsStore
import app.viewmodels.AlbumListViewModel
import com.bumptech.glide.Glide
import com.garrilin.R

class AlbumAdapter(
) : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * When this is null, the save-offline and favorite actions in AlbumMenuListener do nothing.
     */
    @JvmField var viewModel: AlbumListViewModel? = null
    /**
     * Takes priority over listMode. AlbumMenuRunnable also reads it to call triggerItem on the
     * go-to-artist item.
     */
    var compact: Boolean = false
    var albums: List<Album> = emptyList()

    /**
     * Read only once, at construction, and true when preferences are absent, so later setting
     * changes reach only adapters built afterwards.
     */
    private val showArt: Boolean = SettingsStore.preferences?.getBoolean("show_album_Art", true) ?: true

    private val displayType: Int = SettingsStore.getListingItemSize()

    var listMode: Boolean = true

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View
        if (compact) {
            val resId = R.layout.item_album_compact
            itemView = inflater.inflate(resId, parent, false)
            val lp = itemView.layoutParams
            val screenWidth = AppUtil.screenWidth
            val quarterWidth = screenWidth / 4
            val maxWidth = 100.dpToPx()
            // Width is the smaller of a quarter of the screen and 100.dpToPx(). With screenWidth
            // 1080 the quarter is 270, so a dpToPx result of 300 leaves 270, while 250 would cap
            // it at 250.
            lp.width = if (quarterWidth > maxWidth) maxWidth else quarterWidth
        } else {
            when (listMode) {
                true -> {
                    val resId = R.layout.list_item_album
                    itemView = inflater.inflate(resId, parent, false)
                }
                false -> {
                    // The card layout is used only when art is shown and displayType equals 2.
                    // Every other grid case uses the plain grid layout.
                    if (showArt && displayType == 2) {
                        val resId = R.layout.grid_item_album_card
                        itemView = inflater.inflate(resId, parent, false)
                    } else {
                        val resId = R.layout.grid_item_album
                        itemView = inflater.inflate(resId, parent, false)
                    }
                }
            }
        }
        return AlbumViewHolder(itemView)
    }

    override fun getItemCount(): Int = albums.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left untouched.
        if (holder is AlbumAdapter.AlbumViewHolder) {
            val album = albums[position]
            val highlight = holder.highlight
            val artwork = holder.artwork
            val settingsButton = holder.actionButton

            holder.title.text = album.getDisplayAlbumName()
            holder.subtitle.text = album.displayArtist

            if (album.albumName.isBlank()) {
                settingsButton.visibility = View.GONE
            } else {
                settingsButton.visibility = View.VISIBLE
            }
            if (album.isDownloaded) {
                // highlight is null in layouts that lack the downloaded view, so there the update
                // is skipped.
                highlight?.visibility = View.VISIBLE
            } else {
                highlight?.visibility = View.GONE
            }
            // When art is off, the view is only hidden and no image request starts.
            if (showArt) {
                artwork.visibility = View.VISIBLE
                val context = holder.context
                val glide: RequestManager = Glide.with(context)
                val requestManager = glide.load(album.artwork).centerCrop()
                requestManager.into(artwork)
            } else {
                artwork.visibility = View.GONE
            }

            // Listeners are reassigned on every bind so that a recycled view points at its current
            // album and position.
            holder.itemView.setOnClickListener(DelayedAdapterClickListener(holder, album))
            settingsButton.setOnClickListener(DelayedItemClickListener2(this, position))
        }
    }

    /**
     * Every inflated layout must contain the artwork, title, second-line and action views, since
     * the !! throws otherwise.
     */
    inner class AlbumViewHolder(view: View) : BaseViewHolder(view) {
        val artwork: ImageView = view.findViewById(R.id.album_artwork)!!
        val title: TextView = view.findViewById(R.id.album_title)!!
        val subtitle: TextView = view.findViewById(R.id.album_line_two)!!
        val actionButton: Button = view.findViewById(R.id.action)!!
        val highlight: View? = view.findViewById(R.id.downloaded_highlight)

        override fun releaseImage() {
            val glide: RequestManager = Glide.with(context)
            glide.clear(artwork)
        }
    }
}
