/*
 * Shows genres as rows with a title and a menu button. The menu button gets a listener holding the
 * adapter and the holder, so it can read the genre list and view model when clicked. The row gets
 * a listener holding the holder and the genre bound at that moment.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Genre
import app.viewmodels.GenreViewModel
import com.garrilin.R

class GenreListAdapter : InflatingAdapter<RecyclerView.ViewHolder>() {
    /**
     * Optional. Menu actions that go through the view model do nothing while this is null.
     */
    @JvmField var playlistViewModel: GenreViewModel? = null
    /**
     * Must be assigned before the RecyclerView asks for the item count, or the lateinit access
     * throws.
     */
    lateinit var genres: List<Genre>

    override fun getItemCount(): Int {
        return genres.size
    }

    override fun createViewHolder(parent: ViewGroup, inflater: LayoutInflater, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.listitem_genre, parent, false)
        return GenreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GenreViewHolder) {
            val data = genres[position]
            holder.title.text = data.displayName
            // This listener gets the holder rather than the genre, so it looks up the current
            // position when clicked.
            holder.menuButton.setOnClickListener(GenreMoreClickListener(this, holder))
            // The row listener captures the genre from this bind directly.
            holder.itemView.setOnClickListener(DelayedDialogClickListener(holder, data))
        }
    }

    inner class GenreViewHolder(
        view: View
    ) : BaseViewHolder(view) {
        /**
         * The inflated layout must contain both ids, or the !! fails here with a
         * NullPointerException.
         */
        val title: TextView = view.findViewById(R.id.genre_title)!!
        val menuButton: Button = view.findViewById(R.id.menu_btn)!!
    }
}
