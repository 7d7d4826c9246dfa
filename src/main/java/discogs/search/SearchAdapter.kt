/*
 * Shows search results as a list of rows, each with a name and a Glide-loaded image, and gives
 * every row an ItemClickListener. The results, image loader and activity are set from outside.
 * Results must be assigned before the list asks for its size, and imageLoader before any row is
 * bound.
 */
package discogs.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BaseViewHolder
import app.adapter.InflatingAdapter
import app.databinding.SearchItemBinding
import com.bumptech.glide.RequestManager
import com.garrilin.R
import com.garrilin.discogs.ui.DiscogsSearchActivity
import discogs.model.ArtistSearchResult

class SearchAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {

    inner class RVViewHolder(val binding: SearchItemBinding) : BaseViewHolder(binding.root) {
        /**
         * Clears the Glide request held for this row's image view.
         */
        override fun releaseImage() {
            imageLoader?.clear(binding.image)
        }
    }

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        return RVViewHolder(SearchItemBinding.bind(inflater.inflate(R.layout.search_item, parent, false)))
    }

    /**
     * Throws until results has been assigned, because it is lateinit.
     */
    override fun getItemCount(): Int = results.items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = results.items[position]

        if (holder is RVViewHolder) {
            val b = holder.binding
            b.title.text = d.name
            imageLoader!!.load(d.imageUrl).into(b.image)

            // A new listener is attached on every bind, so the row opens whichever item is now at
            // this position.
            b.root.setOnClickListener(ItemClickListener(this, d))
        }
    }

    lateinit var results: ArtistSearchResult
    var imageLoader: RequestManager? = null
    var activity: DiscogsSearchActivity? = null
}
