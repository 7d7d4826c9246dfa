package app.ui.search

import android.widget.CompoundButton
import com.garrilin.ui.screens.search.SearchState

/**
 * The search screen's artist (chipFavorites) chip: checked, the query matches that field; unchecked while it is the
 * current mode, the query matches all fields again.
 */
class ArtistCheckedListener(private val fragment: SearchState) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            fragment.updateMode(SearchState.MODE_ARTIST)
        } else if (fragment.mode == SearchState.MODE_ARTIST) {
            fragment.updateMode(SearchState.MODE_ALL)
        }
    }
}
