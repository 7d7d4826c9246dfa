/*
 * Displays songs as artwork-only tiles. createViewHolder inflates a single layout for each tile,
 * and onBindViewHolder loads that song's thumbnail with Glide and attaches a PlaybackClickListener
 * that carries the row index. releaseImage clears the tile's Glide request. The adapter reads
 * items directly, so a caller that replaces or changes the list must notify the adapter itself.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.garrilin.R
import app.model.Song

/**
 * Shows only album artworks
 */
class AlbumArtAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list; getItemCount and onBindViewHolder index it directly, with no header offset.
     */
    var items = ArrayList<Song>()

    override fun createViewHolder(
        group: ViewGroup,
        inflater: LayoutInflater,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v: View = inflater.inflate(R.layout.layout_artwork, group, false)

        return AlbumArtViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]

        if (holder is AlbumArtViewHolder) {
            Glide.with(holder.itemView)
                .load(data.getThumbnailUri())
                .signature(ObjectKey(data.modifiedDate))
                .centerCrop()
                .into(holder.artwork)

            holder.itemView.setOnClickListener(PlaybackClickListener(position))
        }
    }

    class AlbumArtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val artwork: ImageView = itemView.findViewById(R.id.artwork)!!

        override fun releaseImage() {
            Glide.with(itemView).clear(artwork)
        }
    }

}
