/*
 * A function object that puts loaded data into a dialog, with the mode choosing how. Mode 0 fills
 * a SourceBottomSheetFragment's account section from an Account, or hides the section when the
 * Account is null. Any other mode replaces a SelectPlaylistDialog adapter's items and redraws the
 * list. Both the fragment and the parameter are cast directly, so callers must pass types that
 * match the mode.
 */
package app.source.ui

import android.view.View
import androidx.fragment.app.DialogFragment
import app.R
import app.dialogs.SelectPlaylistDialog
import app.model.Playlist
import com.bumptech.glide.Glide
import music.requests.Account

internal class SourceDialogUpdater(private val fragment: DialogFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(params: Any?) {
        when (mode) {
            0 -> {
                val fragment1 = fragment as SourceBottomSheetFragment
                val account = params as Account?
                if (account != null) {
                    // Binding Glide to the fragment ties the request to its lifecycle; the
                    // placeholder shows until the photo loads.
                    Glide.with(fragment1)
                        .load(account.profilePhoto)
                        .placeholder(R.drawable.album_art_placeholder)
                        .into(fragment1.binding!!.profileImage)
                    fragment1.binding!!.name.setText(account.getDisplayName())
                    // A blank email is set as null text, so the field shows empty.
                    fragment1.binding!!.email.setText(if (account.email.isBlank()) null else account.email)
                    fragment1.binding!!.accountLayout.setVisibility(View.VISIBLE)
                } else {
                    fragment1.binding!!.accountLayout.setVisibility(View.GONE)
                }
            }
            else -> {
                val fragment2 = fragment as SelectPlaylistDialog
                // This generic cast is unchecked; the non-null assertion below throws if params is
                // null.
                val playlists = params as java.util.ArrayList<Playlist>?
                val adapter = fragment2.adapter
                adapter.items = playlists!!
                // notifyDataSetChanged redraws every row, because the whole list has been
                // replaced.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
