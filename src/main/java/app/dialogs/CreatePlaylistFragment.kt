package app.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.ButtonFormBinding
import app.menu.dispatch.getParcelableCompat
import app.model.Playlist
import com.garrilin.R

/**
 * Dialog fragment for creating or updating a playlist.
 * Allows input for playlist title and description and handles save/cancel actions.
 */
class CreatePlaylistFragment : DialogFragment() {

    /** View binding for the dialog's layout */
    var binding: ButtonFormBinding? = null

    /** The playlist being edited, or null if creating a new playlist */
    var playlist: Playlist? = null

    /**
     * Retrieves the playlist passed via arguments, if any, during fragment creation.
     *
     * @param savedInstanceState If non-null, state is restored from this bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without a "playlist" argument this stays null and the dialog works in create mode.
            playlist = it.getParcelableCompat("playlist", Playlist::class.java)
        }
    }

    /**
     * Creates the view hierarchy for the dialog.
     *
     * @param inflater LayoutInflater used to inflate the dialog view
     * @param container Optional parent ViewGroup for the dialog view
     * @param savedInstanceState If non-null, state is restored from this bundle
     * @return The root view of the dialog
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.button_form, container, false)
        binding = ButtonFormBinding.bind(view)
        return view
    }

    /**
     * Cleans up the view binding when the dialog view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Adjusts the dialog's window to have a transparent background with insets.
     */
    override fun onStart() {
        super.onStart()

        // Set the dialog background to transparent with insets and apply to the window
        val backgroundDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)
        // The transparent fill lets the layout draw its own background, with a 25-pixel inset on
        // every side of the window.
        val inset = InsetDrawable(backgroundDrawable, 25)

        // This is done in onStart because the dialog's window exists by then. With no dialog or
        // window, nothing is changed.
        dialog?.window?.setBackgroundDrawable(inset)
    }

    /**
     * Initializes the dialog UI and sets up click listeners after the view is created.
     *
     * @param view The root view of the dialog
     * @param savedInstanceState If non-null, state is restored from this bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Edit mode pre-fills both fields and relabels the title and button. Create mode keeps the
        // layout's own text.
        playlist?.let {
            binding!!.subtitleInput.setText(it.name)
            binding!!.titleInput.setText(it.description)
            binding!!.toolbar.title = getString(R.string.update_playlist)
            binding!!.secondButton.setText(R.string.update)
        }

        binding!!.firstButton.setOnClickListener(SheetDismissClickListener(this))
        // Type 0 selects ClickHandler's create/update branch, which casts its target back to this
        // fragment.
        binding!!.secondButton.setOnClickListener(ClickHandler(this, 0))
    }
}
