/*
 * Switches between the progress bar and the list on the loading flag, so exactly one of them is
 * visible. checkNotNull throws IllegalStateException if this runs after the view binding has been
 * cleared.
 */
package app.backup

import android.view.View
import com.garrilin.backup.BackupFragment

class ProgressVisibilityHandler(private val fragment: BackupFragment) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        val binding = checkNotNull(fragment.binding)

        if (loading) {
            binding.progressBar.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

}
