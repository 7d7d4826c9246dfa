/*
 * Shows a bottom sheet for the one music source named by the id in the fragment arguments.
 * onCreate reads the id, and onCreateView looks the source up and wires the close and settings
 * buttons. onCreateView also starts three view-model coroutines: the account lookup, the song
 * count and the favourite count. Each result comes back through its own LiveData, observed with
 * the view lifecycle. DialogClickListener and SourceDialogUpdater, both in mode 0, read sourceId
 * and binding from this fragment, so binding is only valid between onCreateView and onDestroyView.
 */
package app.source.ui

import android.app.Application
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.R
import app.databinding.SourceBottomSheetBinding
import app.util.AppUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.requests.Account
import app.source.CloudSource
import app.source.MusicSource
import source.util.SourceUtil

class SourceBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Stays null unless the arguments carry "source_id". The companion show() always sets it;
     * without it, onCreateView and the settings button throw.
     */
    var sourceId: String? = null
    var selectedSource: MusicSource? = null
    private val viewModel: SourceViewModel by viewModels()
    /**
     * Set in onCreateView and cleared in onDestroyView, so any callback that uses binding!!
     * outside that window throws.
     */
    var binding: SourceBottomSheetBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            sourceId = it.getString("source_id")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        if(AppUtil.isLandscape) {
            // In landscape the sheet opens half expanded instead of at its default state.
            bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }

        /* Allow BottomSheet transparent background */
        bottomSheetDialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog

            val bottomSheet = bottomSheetDialog
                .findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        }
        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SourceBottomSheetBinding.inflate(inflater, container, false)

        /* Select the MusicSource using the ID */
        val id = sourceId!!
        // find yields null when no source has this id. The name then keeps its layout text, and
        // the account lookup gives null, which hides the account section.
        selectedSource = SourceUtil.sources.find {
            it.id == id
        }

        if(selectedSource != null) {
            /* Set source name */
            binding!!.name.text = selectedSource!!.getTitle(requireContext())
        }

        /* Close button listener */
        binding!!.closeButton.setOnClickListener { dismiss() }

        /* Settings button listener */
        binding!!.settingsButton.setOnClickListener(DialogClickListener(this, 0))

        /* Get source account */
        var targetSource = selectedSource

        val liveData = MutableLiveData<Account?>()

        // The work runs in viewModelScope, which outlives the view. Results are handed over
        // through LiveData observed with viewLifecycleOwner, so a value that arrives after
        // onDestroyView is not delivered and does not touch the cleared binding.
        viewModel.viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                /* Only cloud sources have an account */
                (targetSource as? CloudSource)?.getAccount(viewModel.getApplication<Application>())
            }
            liveData.value = result
        }

        /* UI Observer */
        val updater = SourceDialogUpdater(this, 0)
        // Mode 0 of SourceDialogUpdater fills in the profile image, name and email, or hides the
        // account section when the value is null.
        liveData.observe(viewLifecycleOwner) { updater(it) }

        /* Start songTask */
        var source = selectedSource
        val liveSongData = MutableLiveData<Long>()

        // countSongs gets the source and this LiveData; every value it sets is handled by the
        // observer below.
        viewModel.viewModelScope.launch {
            countSongs(source, liveSongData)
        }
        /* UI observer */
        liveSongData.observe(viewLifecycleOwner) { count ->
            /* Set source track count */
            binding!!.fileCount.append(" ($count)")
        }

        /* Favorite Track Count */
        source = selectedSource
        val liveFavoriteTrackCount = MutableLiveData<Long>()

        viewModel.viewModelScope.launch {
            // The favourite count follows the same pattern as the song count, through its own
            // LiveData.
            countFavoriteSongs(source, liveFavoriteTrackCount)
        }
        /* UI Observer */
        liveFavoriteTrackCount.observe(viewLifecycleOwner) { favCount ->
            /* Set favorite count */
            binding!!.trackCount.append(" ($favCount)")
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here releases the views; observers tied to viewLifecycleOwner have
        // already been removed by this point.
        binding = null
    }

    companion object {
        fun show(sourceId: String, fragmentManager: FragmentManager) {
            val fragment = SourceBottomSheetFragment()
            // Stores the id under "source_id", the key that onCreate reads back.
            fragment.arguments = Bundle().apply { putString("source_id", sourceId) }
            fragment.show(fragmentManager, "SourceBottomSheetFragment")
        }
    }
}
