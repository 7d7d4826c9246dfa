package app.ui.search

import android.view.View
import com.google.android.material.chip.Chip
import com.garrilin.ui.screens.search.SearchActivity
import com.garrilin.ui.screens.search.SearchState

/**
 * Tapping the artist filter chip drops that filter from the search and shows the quick chip it hid, then searches again.
 */
class AlbumChipRemoveListener(
    private val fragment: SearchState,
    private val activity: SearchActivity,
    private val chip: Chip
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.artist = null
        activity.viewBinding.chipGroup.removeView(chip)
        activity.viewBinding.chipFavorites.visibility = View.VISIBLE
        fragment.updateMode(fragment.mode)
    }
}
