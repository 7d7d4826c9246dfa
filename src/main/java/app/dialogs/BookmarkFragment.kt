package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ButtonInputBinding
import app.menu.dispatch.getParcelableCompat
import app.model.Bookmark
import app.ui.songs.BaseDialogFragment
import com.garrilin.R

/**
 * Dialog fragment for entering or editing a bookmark description.
 * Displays an input field pre-filled with the existing bookmark description.
 */
class BookmarkFragment : BaseDialogFragment() {

    /** The bookmark being edited, passed via arguments */
    var bookmark: Bookmark? = null

    /** View binding for dialog views */
    var binding: ButtonInputBinding? = null

    /**
     * Retrieves the bookmark from the arguments bundle during creation.
     *
     * @param savedInstanceState If non-null, state is restored from this bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the arguments lack "ARG_BOOKMARK", bookmark stays null and onViewCreated leaves
            // the input field empty.
            bookmark = it.getParcelableCompat("ARG_BOOKMARK", Bookmark::class.java)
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
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.button_entry, container, false)
        // The binding is set here and cleared in onDestroyView. The binding!! reads in
        // onViewCreated depend on this having run first.
        binding = ButtonInputBinding.bind(view)
        return view
    }

    /**
     * Cleans up the view binding when the dialog view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // This drops the view references once the view is gone. Any binding!! access after this
        // point throws.
        binding = null
    }

    /**
     * Initializes views and sets up click listeners after the view is created.
     *
     * @param view The root view of the dialog
     * @param savedInstanceState If non-null, state is restored from this bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pre-fill existing bookmark description
        if (bookmark != null) {
            binding!!.inputField.setText(bookmark!!.description)
        }
        binding!!.positiveButton.setOnClickListener(ConfirmClickListener(this))
        binding!!.negativeButton.setOnClickListener(DialogDismissClickListener(this))
    }
}
