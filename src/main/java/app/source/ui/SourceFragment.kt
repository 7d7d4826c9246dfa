/*
 * Lists music sources under section headers in the ad list screen. When the view is created, it
 * links the adapter back to itself, shows the refresh spinner, asks the view model to load, and
 * observes the results through SourceListUpdater, which fills the adapter and stops the spinner. A
 * release repeats the load with the spinner showing.
 */
package app.source.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.ui.songs.AdListFragment

public class SourceFragment : AdListFragment() {
    // Properties
    internal val viewModel: SourceViewModel by viewModels()

    // Overrides
    override fun getDefaultVisibility(): Int {
        return 0
    }

    // View Creation
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.fragment = this
        setupLayoutManager(forGrid = false, disableGrid = false)
        val binding = adBinding!!
        binding.swipeRefresh.isRefreshing = true
        viewModel.loadSourceItems()
        viewModel.sourceItems.observe(viewLifecycleOwner, SourceListUpdater(this))
    }

    override fun onRelease() {
        val binding = adBinding!!
        binding.swipeRefresh.isRefreshing = true
        viewModel.loadSourceItems()
    }

    // Adapter
    internal val adapter: SourceAdapter = SourceAdapter().also { it.items = emptyList() }
}
