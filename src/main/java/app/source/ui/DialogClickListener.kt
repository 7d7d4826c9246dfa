/*
 * Handles a click for a dialog, with the integer mode choosing the action. Mode 0 treats the
 * target as a SourceBottomSheetFragment and opens the settings screen for its source. Any other
 * mode treats it as a SelectPlaylistDialog and shows a create-playlist dialog inside it. Each
 * branch casts the target directly, so the mode must match the kind of fragment passed in.
 */
package app.source.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import app.dialogs.CreatePlaylistFragment
import app.dialogs.SelectPlaylistDialog
import com.garrilin.source.ui.SourceSettingsActivity

internal class DialogClickListener(private val target: DialogFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                                // If the mode and the fragment type disagree, this cast throws
                                // ClassCastException.
                                val fragment = target as SourceBottomSheetFragment
                                val context = fragment.requireContext()
                                // sourceId is filled from the arguments in onCreate, so this
                                // throws if the sheet was created without a "source_id" argument.
                                val sourceId = fragment.sourceId!!
                                val intent = Intent(context, SourceSettingsActivity::class.java)
                                intent.putExtra("source_id", sourceId)
                                context.startActivity(intent)
                                // The sheet is dismissed only after the settings activity has been
                                // started.
                                fragment.dismiss()
                            }
            else -> {
                val fragment1 = target as SelectPlaylistDialog
                // childFragmentManager is only usable while the fragment is attached, so a click
                // on a detached dialog does nothing.
                if (fragment1.isAdded) {
                    val childFragmentManager1 = fragment1.childFragmentManager
                    // Looking up the tag first stops repeated taps from stacking a second
                    // create-playlist dialog on the first one.
                    if (childFragmentManager1.findFragmentByTag("CreatePlaylistFragment") == null) {
                        /* Display CreatePlaylist dialog */
                        val createPlaylistFragment = CreatePlaylistFragment()
                        val args = Bundle()
                        args.putParcelable("playlist", null)
                        createPlaylistFragment.arguments = args
                        createPlaylistFragment.show(childFragmentManager1, "CreatePlaylistFragment")
                    }
                }
            }
        }
    }
}
