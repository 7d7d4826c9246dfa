/*
 * Hands each new search result to the activity's adapter, redraws the whole list and hides the
 * progress bar.
 */
package discogs.search

import android.view.View
import com.garrilin.discogs.ui.DiscogsSearchActivity
import discogs.model.ArtistSearchResult

internal class SearchResultsObserver(private val activity: DiscogsSearchActivity) : Function1<ArtistSearchResult, Unit> {
    override fun invoke(value: ArtistSearchResult) {
        with(activity.adapter) {
            results = value
            // The whole list is redrawn because the new result replaces the old one entirely.
            notifyDataSetChanged()
        }

        with(activity.binding) {
            progressBar.visibility = View.GONE
        }
    }
}
