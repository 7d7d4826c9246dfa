package app.dialogs

import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.config.FragmentUtils
import app.data.PlaylistController
import app.menu.dispatch.showToastRes
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A generic click listener with two behaviors:
 *
 * - **Type 0**: Validates the playlist name, creates or updates playlist,
 *   shows toast, refreshes the parent playlist list or notifies the base activity, and dismisses the dialog.
 * - **Type 1**: Closes the drawers if the start drawer is open and shows the default page in [MainActivity].
 *
 * @param target The target object (fragment or activity) on which the action is performed.
 * @param type Identifier for the type of action to be performed.
 */
class ClickHandler(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {

    /**
     * Performs the click action based on the type of handler:
     * - **Type 0**: Validates form input, creates or updates playlist, updates UI, and closes dialog.
     * - **Type 1**: Closes the drawers if the start drawer is open and shows the default page in [MainActivity].
     *
     * @param view The clicked view.
     */
    override fun onClick(view: View) {
        // Every type other than 0 takes the MainActivity branch, so the target must be a
        // MainActivity there or the cast throws.
        when (type) {
            0 -> {
                val context: CreatePlaylistFragment = target as CreatePlaylistFragment
                // A null, empty or whitespace-only name keeps the dialog open and shows a toast. A
                // null playlist selects create, otherwise update.
                if (!context.binding!!.subtitleInput.text.isNullOrBlank()) {
                    if (context.playlist == null) {
                        createPlaylist(context.lifecycleScope, context)
                    } else {
                        updatePlaylist(context.lifecycleScope, context)
                    }
                } else {
                    // A detached fragment has no context, so the toast is skipped.
                    val ctx = context.context
                    if (ctx != null) {
                        ctx.showToastRes(R.string.this_field_is_required)
                    }
                }
            }
            else -> {
                val activity = target as MainActivity
                val drawer = activity.binding?.drawer
                if (drawer != null) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawers()
                    }
                }
                activity.showDefaultPage()
            }
        }
    }

    private fun createPlaylist(
        scope: LifecycleCoroutineScope,
        context: CreatePlaylistFragment
    ) {
        scope.launch {
            // Disabling the button before the IO work keeps a second tap from starting another
            // save while this one runs.
            context.binding!!.secondButton.isEnabled = false
            val name = context.binding!!.subtitleInput.text.toString()
            val description = (context.binding!!.titleInput.text ?: "").toString()
            // The work runs in the fragment's lifecycleScope. If the fragment is destroyed first,
            // the coroutine is cancelled and dismiss is not reached.
            withContext(Dispatchers.IO) {
                PlaylistController.createForm(
                    name,
                    description
                )
            }

            val ctx = context.context
            if (ctx != null) {
                ctx.showToastRes(R.string.playlist_created)
            }

            // Refresh the view model and select the newly created playlist
            if (context.parentFragment is SelectPlaylistDialog) {
                val dialog = (context.parentFragment as SelectPlaylistDialog)
                // Reloads into the LiveData the dialog already observes, with the same arguments.
                dialog.viewModel.loadPlaylists(false, false, dialog.playlist?.id)
            }

            context.dismiss()
        }
    }

    private fun updatePlaylist(
        scope: LifecycleCoroutineScope,
        context: CreatePlaylistFragment
    ) {
        scope.launch {
            context.binding!!.secondButton.isEnabled = false
            val name = context.binding!!.subtitleInput.text.toString()
            val description = context.binding!!.titleInput.text ?: ""
            // Non-null is guaranteed here because onClick only calls this when playlist is set.
            val playlistId = context.playlist!!.id
                withContext(Dispatchers.IO) {
                PlaylistController.updateForm(
                    playlistId,
                    name,
                    description.toString()
                )
            }

            val ctx = context.context
            if (ctx != null) {
                ctx.showToastRes(R.string.playlist_updated)
            }

            // If no base activity is found, onRelease is skipped and the dialog still dismisses.
            with(FragmentUtils) { context.baseActivity }?.onRelease()
            context.dismiss()
        }
    }
}
