package app.ui.album

import android.content.Intent
import android.view.View
import com.garrilin.discogs.ui.DiscogsSearchActivity
import com.garrilin.ui.screens.album.AlbumInfoActivity

class DiscogsSearchClickListener(private val activity: AlbumInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val alb2 = activity.album
        val i = Intent(activity, DiscogsSearchActivity::class.java).apply {
            val albumName = alb2.albumName
            // Album "Abbey Road" by "The Beatles" gives "Abbey Road The Beatles". A blank album
            // name falls back to getDisplayAlbumName().
            val query =
                if (albumName.isNotBlank()) albumName + " " + alb2.artistName else alb2.getDisplayAlbumName()
            putExtra("EXTRA_QUERY", query)
            putExtra("EXTRA_RESULT_TYPE", "release")
        }
        // The picked release comes back through startActivityLauncher.
        activity.startActivityLauncher.launch(i)
    }
}
