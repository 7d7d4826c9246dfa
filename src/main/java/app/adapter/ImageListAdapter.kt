/*
 * Binds songs to image tiles that Glide loads from each song's thumbnail URI. The layoutRes chosen
 * before views are created decides the holder type. The single-image layout gets a holder with a
 * transparent placeholder and centerInside scaling. Any other layout gets the standard holder,
 * whose scaling follows scaleType. Both holders clear their Glide request in releaseImage.
 */
package app.adapter

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.dpToPx
import app.model.Song
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey
import com.garrilin.R

class ImageListAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    val showImages: Boolean
    /**
     * Only read in createViewHolder, so changing it leaves holders that already exist unaffected.
     */
    @LayoutRes
    var layoutRes: Int
    /**
     * Only CENTER_CROP and FIT_CENTER are mapped. Any other value is loaded with centerCrop.
     */
    var scaleType: ImageView.ScaleType
    var images: ArrayList<Song>

    init {
        layoutRes = R.layout.grid_image_item
        scaleType = ImageView.ScaleType.CENTER_CROP
        images = ArrayList()
        showImages = true
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        // Every layout used here must contain an R.id.image view, because both holders look it up
        // with !!.
        return when (layoutRes) {
            R.layout.grid_image_item -> ImageViewHolder(inflater.inflate(layoutRes, parent, false))
            R.layout.grid_single_image_item -> SimpleImageViewHolder(inflater.inflate(layoutRes, parent, false))
            else -> ImageViewHolder(inflater.inflate(layoutRes, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val song = images[position]
        // The modified date becomes the Glide signature. A song whose date changes gets a new
        // cache key instead of reusing the old thumbnail.
        val lastModified = song.modifiedDate
        if (holder is ImageViewHolder) {
            val imageView = holder.image
            val type = scaleType
            if (showImages) {
                imageView.visibility = View.VISIBLE
                var requestBuilder: RequestBuilder<Drawable> = Glide.with(holder.itemView)
                    .load(song.getThumbnailUri())
                    .signature(ObjectKey(lastModified))
                requestBuilder = when (type) {
                    ImageView.ScaleType.CENTER_CROP -> requestBuilder.centerCrop()
                    ImageView.ScaleType.FIT_CENTER -> requestBuilder.fitCenter()
                    else -> requestBuilder.centerCrop()
                }
                requestBuilder.into(imageView)
            } else {
                imageView.visibility = View.GONE
            }
            // Returning here means a holder is never bound by both branches.
            return
        }
        if (holder is SimpleImageViewHolder) {
            val imageView = holder.image
            if (showImages) {
                imageView.visibility = View.VISIBLE
                // The placeholder is a 100 dp square bitmap drawn from the transparent drawable.
                // If the drawable is missing, the BitmapDrawable wraps a null bitmap.
                val drawable: Drawable? = holder.context.getDrawable(R.drawable.transparent_background)
                val bitmap = if (drawable != null) {
                    drawable.toBitmap(100.dpToPx(), 100.dpToPx())
                } else {
                    null
                }
                val imageDrawable: Drawable = BitmapDrawable(holder.itemView.resources, bitmap)
                Glide.with(holder.itemView)
                    .load(song.getThumbnailUri())
                    .placeholder(imageDrawable)
                    .centerInside()
                    .signature(ObjectKey(lastModified))
                    .into(imageView)
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    class ImageViewHolder(v: View) : BaseViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.image)!!

        /**
         * Clearing the Glide request stops pending loads, so a recycled view does not later
         * receive the previous song's thumbnail.
         */
        override fun releaseImage() {
            Glide.with(itemView).clear(image)
        }
    }

    class SimpleImageViewHolder(v: View) : BaseViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.image)!!
        override fun releaseImage() {
            Glide.with(itemView).clear(image)
        }
    }
}
