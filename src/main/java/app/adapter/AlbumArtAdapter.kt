package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.glide.SignatureKey
import app.image.GlideApp
import app.model.ArtworkSource
import app.model.Song

/**
 * Shows only album artworks
 */
class AlbumArtAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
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
            GlideApp.with(holder.itemView)
                .load(ArtworkSource.getThumbnailUri(data))
                .signature(SignatureKey(data.modifiedDate))
                .centerCrop()
                .into(holder.artwork)

            holder.itemView.setOnClickListener(PlaybackClickListener(position))
        }
    }

    class AlbumArtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val artwork: ImageView = itemView.findViewById(R.id.artwork)

        /**
         * Clearing the request cancels a pending load so it cannot land in a recycled view, and
         * lets the bitmap be reused.
         */
        override fun releaseImage() {
            GlideApp.with(itemView).clear(artwork)
        }
    }

}
