package app.ui.search

import android.view.View
import com.google.android.material.chip.Chip
import com.garrilin.ui.screens.search.SearchActivity
import com.garrilin.ui.screens.search.SearchState

/**
 * Tapping the playlist filter chip drops that filter from the search, then searches again.
 */
class YearChipRemoveListener(
    private val fragment: SearchState,
    private val activity: SearchActivity,
    private val chip: Chip
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.playlist = null
        activity.viewBinding.chipGroup.removeView(chip)
        fragment.updateMode(fragment.mode)
    }
}
