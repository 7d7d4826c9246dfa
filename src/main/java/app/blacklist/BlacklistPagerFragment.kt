package app.blacklist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.R
import app.databinding.TabViewPagerBinding
import app.ui.songs.BaseFragment
import com.google.android.material.tabs.TabLayoutMediator

class BlacklistPagerFragment : BaseFragment(),
    SearchView.OnQueryTextListener {

    /**
     * The two pages are created once and kept, so queries can be forwarded straight to them.
     */
    private val songsFragment = BlacklistSongsFragment()
    private val folderFragment = BlacklistFolderFragment()

    private var pagerAdapter: TabPagerAdapter? = null
    private var binding: TabViewPagerBinding? = null

    /**
     * Inflate the tab view pager layout and cache the binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return TabViewPagerBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    /**
     * Inflate the search menu and forward queries from its search view;
     * collapsing the search action clears the query.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_blacklist_search, menu)

        val searchItem = menu.findItem(R.id.filter)
        // If the action view is not a SearchView, the listener and width setup are simply skipped.
        val searchView = searchItem?.actionView?.let { it as? SearchView }
        searchView?.setOnQueryTextListener(this@BlacklistPagerFragment)
        // Int.MAX_VALUE lets the expanded search view take the full toolbar width.
        searchView?.maxWidth = Int.MAX_VALUE

        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Both pages treat null as an empty query, so collapsing the search action
                // restores the unfiltered lists.
                onQueryTextChange(null)
                return true
            }
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Configure the tab pager with the songs and folders fragments.
     *
     * @param view the root fragment view
     * @param savedInstanceState previously saved state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true)

        // Fragments and titles are appended in pairs, so that index 0 is songs and index 1 is
        // folders in both lists.
        pagerAdapter = TabPagerAdapter(this@BlacklistPagerFragment).also {
            val songsName = getString(R.string.label_songs)
            it.fragments.add(songsFragment)
            it.titles.add(songsName)
            val folderName = getString(R.string.label_folders)
            it.fragments.add(folderFragment)
            it.titles.add(folderName)
        }

        // The binding is non-null between onCreateView and onDestroyView, so the !! is only valid
        // inside that window.
        binding!!.viewPager.adapter = pagerAdapter
        TabLayoutMediator(binding!!.tabLayout, binding!!.viewPager) { tab, position ->
            tab.text = pagerAdapter?.titles?.get(position)
        }.attach()
    }

    /**
     * Clear the binding when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Release the binding so the destroyed view hierarchy is not held by this fragment.
        binding = null
    }

    /**
     * Simple fragment pager adapter for blacklist tabs.
     */
    class TabPagerAdapter(
        fragment: BlacklistPagerFragment
    ) : FragmentStateAdapter(fragment) {

        val fragments = arrayListOf<Fragment>()
        val titles = arrayListOf<String>()

        override fun getItemCount() = fragments.size
        /**
         * Returns the instance stored for that tab index.
         */
        override fun createFragment(position: Int) = fragments[position]
    }

    /**
     * Forward the search query to both the songs and the folder fragments
     * when they are attached.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        songsFragment.apply {
            // A page the pager has not attached yet gets no query and starts unfiltered.
            if (isAdded) {
                onQueryTextChange(query)
            }
        }

        folderFragment.apply {
            if (isAdded) {
                onQueryTextChange(query)
            }
        }

        // Returning true marks the query as handled here.
        return true
    }

    /**
     * Handle the search submission by delegating to text change filtering.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return onQueryTextChange(query)
    }
}
