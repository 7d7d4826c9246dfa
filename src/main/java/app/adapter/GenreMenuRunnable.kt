package app.adapter

import android.content.Intent
import app.model.Genre
import com.garrilin.ui.screens.genre.GenreSongsActivity

/**
 * Opens the screen of the clicked row's genre. Posted 100 ms after the click; a row whose view has
 * no context opens nothing.
 */
class GenreMenuRunnable(
    private val holder: GenreListAdapter.GenreViewHolder,
    private val genre: Genre
) : Runnable {

    override fun run() {
        val context = holder.itemView.context ?: return
        val intent = Intent(context, GenreSongsActivity::class.java)
        intent.putExtra("EXTRA_GENRE", genre)
        ActivityLaunchRunnable.startActivityWithLog(context, intent)
    }
}
