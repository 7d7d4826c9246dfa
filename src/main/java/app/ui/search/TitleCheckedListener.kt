package app.ui.search

import android.widget.CompoundButton
import com.garrilin.ui.screens.search.SearchState

/**
 * The search screen's title (chipDownloads) chip: checked, the query matches that field; unchecked while it is the
 * current mode, the query matches all fields again.
 */
class TitleCheckedListener(private val fragment: SearchState) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            fragment.updateMode(SearchState.MODE_TITLE)
        } else if (fragment.mode == SearchState.MODE_TITLE) {
            fragment.updateMode(SearchState.MODE_ALL)
        }
    }
}
