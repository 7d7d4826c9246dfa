/*
 * Hosts the library's tabbed ViewPager2. When the view is created, it builds a LibraryPagerAdapter
 * holding only the pages whose "library_show_*" preference is not false. LibraryTabConfigurator
 * takes each tab title from the adapter's parallel titles list. The first page shown is the
 * "tab_position" argument if it was given, otherwise the saved "library_start_page_index". onPause
 * writes the current page back to that same preference. Refresh and back-press events are
 * forwarded to the child fragments.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.artist.ArtistsFragment
import app.bookmarks.BookmarkListFragment
import app.databinding.TabPagerBinding
import app.ui.album.AlbumsFragment
import app.ui.genre.SortableSongsFragment
import app.ui.songs.AdListFragment
import app.ui.songs.BaseFragment
import app.ui.songs2.SongListFragment
import app.util.SettingsStore
import com.google.android.material.tabs.TabLayoutMediator
import com.garrilin.R

class LibraryFragment : BaseFragment() {
    private var binding: TabPagerBinding? = null
    var adapter: LibraryPagerAdapter? = null
    /**
     * -1 means no "tab_position" argument was passed.
     */
    private var tabPosition = -1

    override fun onFragmentRefresh() {
        if (!isAdded) return
        // Refresh the child fragments
        childFragmentManager.fragments.forEach {
            if (it.isAdded && it is BaseFragment) it.onFragmentRefresh()
        }
    }

    override fun handleBackPress(): Boolean {
        // find stops at the first child that consumes the back press, so later children never see
        // it.
        val activeFragment = childFragmentManager.fragments.find { it is BaseFragment && it.handleBackPress() }
        return activeFragment != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabPosition = arguments?.getInt("tab_position") ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TabPagerBinding.inflate(inflater, container, false).apply {
            binding = this
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding views after its view is
        // destroyed.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The view still exists while the fragment is pausing, so the binding is non-null here.
        val currentItem = binding!!.viewPager.currentItem
        SettingsStore.preferences?.edit()?.apply {
            putInt("library_start_page_index", currentItem)
            apply()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = LibraryPagerAdapter(this)

        // Comparing with != false also shows the page when preferences are null, because a null
        // result is not false.
        if (SettingsStore.preferences?.getBoolean("library_show_songs_list", true) != false) {
            adapter?.addFragment(SongListFragment().apply {
                arguments = Bundle().apply { putString("parent_id", null) }
            }, getString(R.string.songs_library))
        }

        if (SettingsStore.preferences?.getBoolean("library_show_albums_list", true) != false) {
            adapter?.addFragment(AlbumsFragment(), getString(R.string.albums))
        }

        if (SettingsStore.preferences?.getBoolean("library_show_artists_list", true) != false) {
            adapter?.addFragment(ArtistsFragment(), getString(R.string.artists))
        }

        if (SettingsStore.preferences?.getBoolean("library_show_genre_list", true) != false) {
            adapter?.addFragment(SortableSongsFragment(), getString(R.string.genres))
        }

        if (SettingsStore.preferences?.getBoolean("library_show_bookmarks_list", true) != false
            ) {
            adapter?.addFragment(BookmarkListFragment(), getString(R.string.bookmarks))
        }

        // Keeps up to two pages on each side of the current one alive while swiping.
        binding!!.viewPager.offscreenPageLimit = 2
        binding!!.viewPager.adapter = adapter
        TabLayoutMediator(binding!!.tabLayout, binding!!.viewPager, LibraryTabConfigurator(this)).attach()

        val tabToSelect = if (tabPosition != -1) tabPosition else {
            SettingsStore.preferences?.getInt("library_start_page_index", 0) ?: 0
        }
        // Clamp the index to the last page
        val safeIndex = if (tabToSelect > adapter!!.fragments.size -1)  (adapter!!.fragments.size -1) else tabToSelect
        binding!!.viewPager.setCurrentItem(safeIndex, false)
    }

    /**
     * Serves the pre-built fragment instances in the order they were added.
     */
    class LibraryPagerAdapter(fragment: LibraryFragment) : FragmentStateAdapter(fragment) {
        val fragments = ArrayList<AdListFragment>()
        val titles = ArrayList<String>()

        override fun getItemCount(): Int = fragments.size
        override fun createFragment(position: Int): Fragment = fragments[position]

        /**
         * Appending to both lists together keeps titles[i] as the label for fragments[i].
         */
        fun addFragment(fragment: AdListFragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }
}
