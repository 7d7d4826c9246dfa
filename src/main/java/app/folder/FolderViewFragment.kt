/*
 * Shows a folder browser in one RecyclerView, with subfolder rows above the songs of the current
 * folder, joined through a ConcatAdapter. Folders come from FolderViewModel.folders and reach
 * folderAdapter through FolderListUpdater. Songs come from folderLoader, which queries the current
 * folder on the IO dispatcher and pages in more as the last visible row moves. View type and grid
 * mode live in SettingsStore preferences under folder_list_view_type and folders_in_grid. Menu
 * actions rewrite those preferences and call onRelease to reload. onCreate reads the folder
 * argument, which the loader, menu and reload logic all depend on.
 */
package app.folder

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.TrackListAdapter
import app.menu.FolderPopupMenu
import app.menu.dispatch.getParcelableCompat
import app.menu.dispatch.setMenuItemVisible
import app.menu.dispatch.showToastRes
import app.model.Folder
import app.model.ItemLoader
import app.model.Song
import app.recyclerview.LastItemScrollListener
import app.repository.FolderSongsQuery
import app.ui.songs.BaseSongsFragment
import app.util.SettingsStore
import app.viewmodels.FolderViewModel
import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import music.sort.FolderSort
import music.sort.SongSort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class FolderViewFragment : BaseSongsFragment(), TrackListAdapter.TrackClickListener {
    /**
     * Null means the top level. It is set once in onCreate from the "folder" argument.
     */
    private var folder: Folder? = null
    /**
     * Returned by getSortSettings for the base class, with its two preference keys and 12.
     */
    private val sortSettings: SongSort = SongSort(
        "FOLDER_SONGS_SORT_ORDER", "FOLDER_SONGS_SORT_ASCENDING", 12
    )

    override fun getSortSettings(): SongSort = sortSettings
    /**
     * Sort state changed by the menu; sortType 10, 11 and 12 pair with the count, size and
     * modification items in both menu methods.
     */
    private val songSortHelper: FolderSort = FolderSort()
    private val viewModel3: FolderViewModel by viewModels()

    val folderAdapter: TrackListAdapter = TrackListAdapter()

    /**
     * A missing preferences store or key counts as 1, so by default this returns true.
     */
    private fun isListView(): Boolean {
        return (SettingsStore.preferences?.getInt("folder_list_view_type", 1) ?: 1) == 1
    }

    override fun getDefaultVisibility(): Int = 0
    override fun getSongProvider(): ItemLoader? = folderLoader

    /**
     * True for view type 0, or for type 1 with a folder open. With the default type 1 at the top
     * level it is false, so folderLoader returns no songs there.
     */
    val canShowFolders: Boolean
        get() = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder != null


    override val adUnitId: String? = null

    /**
     * Song source used by the base class and by paging in the scroll listener.
     */
    private val folderLoader = object : ItemLoader {
        override suspend fun create(
            context: Context,
            selection: String?,
            showOnlyVimusicSongs: Boolean
        ): ArrayList<Song> {
            // No song query runs when only folders should be shown.
            if (!canShowFolders) {
                return ArrayList()
            }
            // Both ids are read before the IO switch and are null at the top level.
            val folderId: String? = folder?.fileId
            val volumeId: String? = folder?.sourceId
            return withContext(Dispatchers.IO) {
                FolderSongsQuery(
                    showOnlyVimusicSongs, folderId,
                    volumeId, context,
                    selection,
                )()
            }
        }
    }

    // Switches the folder list between grid and list and stores the choice.
    override fun onMenuAction() {
        // A false or missing preference becomes true, and each later call flips it. The adapters
        // and layout manager get the new mode before it is saved.
        val isGridView = !(SettingsStore.preferences?.getBoolean("folders_in_grid", false) ?: false)
        folderAdapter.gridMode = isGridView
        adapter.isCompactLayout = isGridView
        setupLayoutManager(isGridView, false)
        refreshAdapter()
        SettingsStore.preferences?.edit()?.putBoolean("folders_in_grid", isGridView)?.apply()
    }

    /**
     * Returns early once the fragment is detached, since requireContext would throw.
     */
    override fun onTrackAction(folder: Folder) {
        if (!isAdded) return
        val popupMenu = FolderPopupMenu(
            context = requireContext(),
            viewModel = viewModel3,
        )
        // Launched in lifecycleScope, so the work stops when the fragment's lifecycle ends.
        lifecycleScope.launch { popupMenu.show(folder) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave folder null, which every check treats as the top level.
        folder = arguments?.getParcelableCompat("folder", Folder::class.java)
    }

    /**
     * Each handled item returns true, and any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.layout_grid -> {
            // Both layout items store the view type, reload through onRelease, and invalidate the
            // menu so onPrepareOptionsMenu rechecks the items.
            SettingsStore.preferences?.edit()?.putInt("folder_list_view_type", 1)?.apply()
            item.isChecked = true
            onRelease()
            activity?.invalidateOptionsMenu()
            true
        }

        R.id.layout_list -> {
            SettingsStore.preferences?.edit()
                ?.putInt("folder_list_view_type", 0)
                ?.apply()
            item.isChecked = true
            onRelease()
            activity?.invalidateOptionsMenu()
            true
        }

        R.id.sortorder_asc -> {
            // The check mark follows the new direction, and onRelease reloads with it.
            val ascending = songSortHelper.isAscending
            songSortHelper.isAscending = !ascending
            item.isChecked = !ascending
            onRelease()
            true
        }

        R.id.sortby_size -> {
            songSortHelper.sortType = 11
            item.isChecked = true
            onRelease()
            true
        }

        R.id.sortby_modification -> {
            songSortHelper.sortType = 12
            item.isChecked = true
            onRelease()
            true
        }

        R.id.sortby_count -> {
            songSortHelper.sortType = 10
            item.isChecked = true
            onRelease()
            true
        }

        R.id.shuffle_all -> {
            // adapter holds only songs, so a screen showing just folders reports nothing to
            // shuffle.
            if (adapter.itemCount == 0) {
                context?.showToastRes(R.string.no_songs_to_shuffle)
            } else {
                shuffleAll()
            }
            true
        }

        else -> super.onOptionsItemSelected(item)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.folderview, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val songSort = songSortHelper
        val isAscending = songSort.isAscending
        menu.findItem(R.id.sortorder_asc)?.isChecked = isAscending
        // Same rule as in onRelease: true for view type 0, or for type 1 at the top level.
        val showSortBy = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder == null
        menu.setMenuItemVisible(id = R.id.sortby, show = showSortBy)
        menu.setMenuItemVisible(id = R.id.sortorder, show = canShowFolders)
        menu.setMenuItemVisible(id = R.id.addfolder, show = folder == null)
        menu.setMenuItemVisible(id = R.id.shuffle_all, show = canShowFolders)

        // Whatever the menu resource sets, this item is retitled and kept in the overflow.
        val sortOrder = menu.findItem(R.id.sortorder)
        sortOrder?.apply {
            setTitle(R.string.not_applicable)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // Any other sortType leaves all three sort items unchecked.
        when (songSort.sortType) {
            10 -> {
                menu.findItem(R.id.sortby_count)?.isChecked = true
            }

            11 -> {
                menu.findItem(R.id.sortby_size)?.isChecked = true
            }

            12 -> {
                menu.findItem(R.id.sortby_modification)?.isChecked = true
            }
        }

        // Type 1 checks layout_grid, and any value other than 0 or 1 checks neither item.
        val currentLayout =
            SettingsStore.preferences?.getInt("folder_list_view_type", 1) ?: 1
        if (currentLayout == 0)
            menu.findItem(R.id.layout_list)?.isChecked = true
        else if (isListView())
            menu.findItem(R.id.layout_grid)?.isChecked = true

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the Glide manager bound in onViewCreated along with the view.
        folderAdapter.requestManager = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suppressNextRefresh()
        val isGridView =
            SettingsStore.preferences?.getBoolean("folders_in_grid", false) ?: false
        // adapter is the base class's song adapter, and its header is turned off here.
        adapter.apply {
            isCompactLayout = isGridView
            showHeader = false
        }

        folderAdapter.apply {
            // Bound to this fragment, so image loads follow its lifecycle.
            requestManager = Glide.with(this@FolderViewFragment)
            gridMode = isGridView
            downloadHelper = this@FolderViewFragment

        }
        setupLayoutManager(isGridView, false)
        // Folder rows come first, which the index split in the scroll listener relies on.
        val concatAdapter = ConcatAdapter(folderAdapter, adapter)
        applyContentAdapter(concatAdapter)
        recyclerView?.addOnScrollListener(object : LastItemScrollListener() {
            override fun onLastVisibleItemChanged(position: Int) {

                try {
                    // Maps a position that may count ad rows back to a content index; -1 marks an
                    // ad row.
                    val originalPosition = adPlacerAdapter?.adPlacer?.getOriginalPosition(position)
                        ?: position
                    if (originalPosition != -1) {
                        // The section and local position of the row: folders first, then songs.
                        val folderCount = folderAdapter.itemCount
                        // For example, with 3 folders, row 5 becomes song index 2.
                        val wrapped = if (originalPosition < folderCount) {
                            Pair(folderAdapter, originalPosition)
                        } else {
                            Pair(adapter, originalPosition - folderCount)
                        }
                        // Only a song row triggers loading the next page.
                        if (wrapped.first == adapter)
                            songsViewModel.loadMore(
                                wrapped.second,
                                folderLoader,
                            )
                    }
                } catch (e: Exception) {
                    // Paging errors are reported, not thrown. Cancellations are not reported, and
                    // a failing report is dropped.
                    try {
                        if (e !is CancellationException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        )

        enableRefresh()
        // FunctionObserver wraps FolderListUpdater so each folder list reaches folderAdapter while
        // the view lives.
        viewModel3.folders.observe(
            viewLifecycleOwner,
            FunctionObserver(
                callback = FolderListUpdater(this),
            ),
        )
        observeSongs()
        // Starts the first folder load.
        onRelease()
    }

    // Every row takes one span: folder and song rows alike.
    override fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup =
        GridLayoutManager.DefaultSpanSizeLookup()

    override fun onPositionChanged(position: Int) {}

    /**
     * Also runs after each layout or sort change from the menu.
     */
    override fun onRelease() {
        super.onRelease()
        // For example, view type 1 inside a folder gives false, so the folder list is emptied and
        // only songs show.
        val displayedAsList = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder == null
        if (displayedAsList) {
            // Loads the subfolders of folder, or of the top level when it is null.
            viewModel3.fetchFolders(subPath = folder, isListView = isListView())

        } else viewModel3.folders.value = ArrayList()
    }


}
