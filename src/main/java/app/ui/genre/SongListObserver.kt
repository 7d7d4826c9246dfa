/*
 * Replaces the fragment adapter's genres with each observed list and redraws the whole list.
 */
package app.ui.genre

import androidx.lifecycle.Observer
import app.model.Genre

internal class SongListObserver(private val fragment: SortableSongsFragment) :
    Observer<Any?> {

    override fun onChanged(value: Any?) {
        val genres = value as List<Genre>
        fragment.adapter.apply {
            this.genres = genres
            notifyDataSetChanged()
        }
    }
}
