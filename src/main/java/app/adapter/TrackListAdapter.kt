/*
 * Binds Folder items into album-style rows or grid tiles, choosing the layout from gridMode and
 * the stored display size when views are created. Each bind fills the title, an optional source
 * tag and multi-image artwork. It then attaches a row listener and a menu listener that both
 * receive the adapter, so they can reach its fields later.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import app.model.Folder
import app.source.DownloadChecker
import app.ui.songs.AdListFragment
import app.util.SettingsStore
import com.garrilin.R
import com.garrilin.ui.views.image.MultiImageView

class TrackListAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty from init. Fill or replace it before notifying the adapter of changes.
     */
    lateinit var tracks: ArrayList<Folder>
    /**
     * Read once when the adapter is built. A missing preferences store leaves the tags hidden.
     */
    val showDataTags = SettingsStore.preferences?.getBoolean("show_data_tags", false) ?: false
    val displayMode = SettingsStore.getListingItemSize()
    var gridMode: Boolean = false
    var requestManager: RequestManager? = null
    @JvmField var downloadHelper: AdListFragment? = null
    @JvmField var highlightEnabled: Boolean = false

    init {
        tracks = ArrayList()
    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        // gridMode takes priority. Display size 2 picks the large row only in list mode.
        val view = if (gridMode) {
            inflater.inflate(R.layout.grid_album_item, parent, false)
        } else if (displayMode == 2) {
            inflater.inflate(R.layout.listitem_album_big, parent, false)
        } else {
            inflater.inflate(R.layout.listitem_album, parent, false)
        }
        return TrackViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TrackViewHolder) {
            val track = tracks[position]
            holder.title.text = track.name
            val owner = track.ownerEmail
            // A blank owner shows as "Owner N/A", while an owner of x gives "Owner x".
            holder.ownerView.text = "Owner ${if (owner.isBlank()) "N/A" else owner}"
            // The owner text is filled in, but this bind always sets the view to GONE.
            holder.ownerView.visibility = View.GONE
            if (showDataTags) {
                // If no source is found, the tag text is set to null, which a TextView shows as
                // empty.
                holder.dataTag.text = DownloadChecker.findSource(track)?.getTitle(holder.context)
                holder.dataTag.visibility = View.VISIBLE
            } else {
                holder.dataTag.visibility = View.GONE
            }
            // Reset to visible on every bind because recycled holders keep earlier state. The
            // holder is also passed to VisibilityToggleFunction below.
            holder.playIcon.visibility = View.VISIBLE
            holder.artwork.setImages(requestManager, track.artworks, R.drawable.ic_album, VisibilityToggleFunction(holder))
            holder.itemView.setOnClickListener(GuardedDelayedClickListener(this, holder, track))
            // The menu listener captures the position from this bind along with the folder.
            holder.menuButton.setOnClickListener(DelayedItemClickListener(this, track, position))
        }
    }

    /**
     * The callback contract for code that acts on a folder row.
     */
    interface TrackClickListener {
        fun onTrackAction(track: Folder)
    }

    inner class TrackViewHolder(view: View) : BaseViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)!!
        val artwork: MultiImageView = view.findViewById(R.id.image)!!
        @JvmField val playIcon: ImageView = view.findViewById(R.id.play_icon)!!
        val menuButton: View = view.findViewById(R.id.menu_btn)!!
        val dataTag: TextView = view.findViewById(R.id.folder_path)!!
        val ownerView: TextView = view.findViewById(R.id.owner)!!

        /**
         * Resetting the artwork view keeps a recycled row from showing the previous folder's
         * images.
         */
        override fun releaseImage() {
            artwork.reset()
        }
    }
}
