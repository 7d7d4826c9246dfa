/*
 * Opens the Discogs search screen for the activity's current song through its launcher, asking for
 * release-type results.
 */
package app.ui.songs2

import android.content.Intent
import android.view.View
import com.garrilin.discogs.ui.DiscogsSearchActivity
import com.garrilin.ui.screens.songs.SongInfoActivity

/**
 * Handles the click event for the Discogs search action.
 */
class DiscogsSearchClickListener(private val activity: SongInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val song = activity.song
        Intent(activity, DiscogsSearchActivity::class.java).apply {
            // A blank title falls back to displayTitle alone; otherwise title and artist are
            // joined with a space, so "Song" and "Artist" give "Song Artist".
            val searchQuery = if (song.title.isBlank()) {
                song.displayTitle
            } else {
                "${song.title} ${song.artistName}"
            }
            putExtra("EXTRA_QUERY", searchQuery)
            putExtra("EXTRA_RESULT_TYPE", "release")
        }.also(activity.discogsLauncher::launch)
    }
}
