/*
 * Shows a dialog with one text field, prefilled from the song or folder that onCreate reads from
 * its arguments. Its first button gets a PickerDismissClickListener and its second a
 * RenameClickListener. RenameClickListener reads song and binding straight from this fragment, so
 * both must be set while the view exists.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.RenameDialogBinding
import app.menu.dispatch.getParcelableCompat
import app.model.Folder
import app.model.Song
import app.ui.songs.BaseDialogFragment

class RenameDialogFragment : BaseDialogFragment() {
    var song: Song? = null
    var folder: Folder? = null
    var binding: RenameDialogBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, song and folder both stay null and the field starts empty.
        val arguments = arguments ?: return
        this.song = arguments.getParcelableCompat("ARG_SONG", Song::class.java)
        this.folder = arguments.getParcelableCompat("ARG_FOLDER", Folder::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RenameDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding does not outlive its view; later binding!! calls assume a live
        // view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val song = this.song
        val folder = this.folder
        // A song takes precedence when both a song and a folder were passed.
        if (song != null) {
            binding!!.input.setText(song.fileName)
        } else if (folder != null) {
            binding!!.input.setText(folder.name)
        }
        binding!!.button.setOnClickListener(PickerDismissClickListener(this))
        binding!!.secondButton.setOnClickListener(RenameClickListener(this))
    }
}
