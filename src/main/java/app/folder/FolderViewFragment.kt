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
import app.image.ImageLoader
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
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import music.sort.FolderSort
import music.sort.SongSort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Shows folders above songs in one list. folder is null when no folder argument was passed.
 */
class FolderViewFragment : BaseSongsFragment(), TrackListAdapter.TrackClickListener {
    private var folder: Folder? = null
    override val sortSettings: SongSort = SongSort(
        "FOLDER_SONGS_SORT_ORDER", "FOLDER_SONGS_SORT_ASCENDING", 12
    )
    private val songSortHelper: FolderSort = FolderSort()
    private val viewModel3: FolderViewModel by viewModels()

    val folderAdapter: TrackListAdapter = TrackListAdapter()

    private fun isListView(): Boolean {
        // A missing preference store or missing value counts as 1.
        return (SettingsStore.preferences?.getInt("folder_list_view_type", 1) ?: 1) == 1
    }

    override val defaultVisibility: Int = 0
    override val songProvider: ItemLoader
        get() = folderLoader

    /**
     * && binds tighter than ||. This is true for type 0, or for type 1 with a folder set.
     */
    val canShowFolders: Boolean
        get() = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder != null


    override val adUnitId: String? = null

    private val folderLoader = object : ItemLoader {
        override suspend fun create(
            context: Context,
            selection: String?,
            showOnlyVimusicSongs: Boolean
        ): ArrayList<Song> {
            // Returns no songs unless canShowFolders is true, so type 1 with no folder lists no
            // songs.
            if (!canShowFolders) {
                return ArrayList()
            }
            // Both ids are read before the switch to the IO dispatcher. They are null at the top
            // level.
            val folderId: String? = folder?.fileId
            val volumeId: String? = folder?.sourceId
            return withContext(Dispatchers.IO) {
                FolderSongsQuery(
                    showOnlyVimusicSongs = showOnlyVimusicSongs, folderId = folderId,
                    volumeId = volumeId, context = context,
                    selection = selection,
                )
            }
        }
    }

    // Switches the folder list between grid and list and stores the choice.
    override fun toggleGridView() {
        // The stored flag is inverted. The adapters, layout and list are updated before the new
        // value is saved.
        val isGridView = !(SettingsStore.preferences?.getBoolean("folders_in_grid", false) ?: false)
        folderAdapter.gridMode = isGridView
        adapter.isCompactLayout = isGridView
        setupLayoutManager(isGridView, isListAdapter = false)
        refreshList()
        SettingsStore.preferences?.edit()?.putBoolean("folders_in_grid", isGridView)?.apply()
    }

    override fun onMenuButtonClick(folder: Folder) {
        // requireContext throws once the fragment is detached.
        if (!isAdded) return
        val popupMenu = FolderPopupMenu(
            context = requireContext(),
            folderViewModel = viewModel3,
        )
        lifecycleScope.launch { popupMenu.show(folder) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here, and null when no folder argument was given.
        folder = arguments?.getParcelableCompat("folder", Folder::class.java)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.layout_grid -> {
            // The grid entry stores type 1 and the list entry stores 0. onRelease reloads the
            // folders, and the menu is rebuilt to move the check marks.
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
            val ascending = songSortHelper.isAscending()
            songSortHelper.setAscending(!ascending)
            // The check mark shows the new direction, not the old one.
            item.isChecked = !ascending
            onRelease()
            true
        }

        R.id.sortby_size -> {
            // Sort codes 10, 11 and 12 must match the cases in onPrepareOptionsMenu.
            songSortHelper.setSortOrder(11)
            item.isChecked = true
            onRelease()
            true
        }

        R.id.sortby_modification -> {
            songSortHelper.setSortOrder(12)
            item.isChecked = true
            onRelease()
            true
        }

        R.id.sortby_count -> {
            songSortHelper.setSortOrder(10)
            item.isChecked = true
            onRelease()
            true
        }

        R.id.shuffle_all -> {
            // With no items, a toast is shown instead of shuffling.
            if (adapter.itemCount == 0) {
                context?.let { showToastRes(R.string.no_songs_to_shuffle, it) }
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
        val isAscending = songSort.isAscending()
        menu.findItem(R.id.sortorder_asc)?.isChecked = isAscending
        // This uses the same precedence as canShowFolders, but type 1 only counts when folder is
        // null.
        val showSortBy = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder == null
        menu.setMenuItemVisible(id = R.id.sortby, isVisible = showSortBy)
        menu.setMenuItemVisible(id = R.id.sortorder, isVisible = canShowFolders)
        menu.setMenuItemVisible(id = R.id.addfolder, isVisible = folder == null)
        menu.setMenuItemVisible(id = R.id.shuffle_all, isVisible = canShowFolders)

        val sortOrder = menu.findItem(R.id.sortorder)
        sortOrder?.apply {
            setTitle(R.string.not_applicable)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // Any other sort code leaves every sort entry unchecked.
        when (songSort.getSortOrder()) {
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

        val currentLayout =
            SettingsStore.preferences?.getInt("folder_list_view_type", 1) ?: 1
        // A value other than 0 or 1 leaves both layout entries unchecked.
        if (currentLayout == 0)
            menu.findItem(R.id.layout_list)?.isChecked = true
        else if (isListView())
            menu.findItem(R.id.layout_grid)?.isChecked = true

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the image request manager bound to this fragment when the view goes away.
        folderAdapter.requestManager = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suppressNextRefresh()
        val isGridView =
            SettingsStore.preferences?.getBoolean("folders_in_grid", false) ?: false
        adapter.apply {
            isCompactLayout = isGridView
            showHeader = false
        }

        folderAdapter.apply {
            requestManager = ImageLoader.with(this@FolderViewFragment)
            gridMode = isGridView
            downloadHelper = this@FolderViewFragment

        }
        setupLayoutManager(isGridView, isListAdapter = false)
        // Folders come first, then songs. Scroll positions are resolved against this order.
        val concatAdapter = ConcatAdapter(folderAdapter, adapter)
        applyContentAdapter(concatAdapter)
        recyclerView?.addOnScrollListener(object : LastItemScrollListener() {
            override fun onLastVisibleItemChanged(position: Int) {

                try {
                    // Positions with ad rows are mapped back to content positions, and a result of
                    // -1 is skipped.
                    val originalPosition = adPlacerAdapter?.adPlacer?.getOriginalPosition(position)
                        ?: position
                    if (originalPosition != -1) {
                        val wrapped = concatAdapter.getWrappedAdapterAndPosition(originalPosition)
                        // More songs are loaded only when the song section's last row is reached.
                        // Folder rows never trigger paging.
                        if (wrapped.first == adapter)
                            viewModel.loadMore(
                                position = wrapped.second,
                                loader = folderLoader,
                            )
                    }
                } catch (e: Exception) {
                    try {
                        // Cancellation is not reported. The reporting call is guarded too, so
                        // nothing escapes the scroll callback.
                        if (e !is CancellationException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        )

        setupSongList()
        // Bound to the view lifecycle, so updates stop after the view is destroyed.
        viewModel3.folders.observe(
            viewLifecycleOwner,
            FunctionObserver(
                callback = FolderListUpdater(this),
            ),
        )
        observeSongs()
        // Runs after the observer is registered, so the first folder result reaches the adapter.
        onRelease()
    }

    override fun createSpanSizeLookup(position: Int): GridLayoutManager.SpanSizeLookup? = null

    override fun onPositionChanged(position: Int) {}

    override fun onRelease() {
        super.onRelease()
        val displayedAsList = (SettingsStore.preferences?.getInt(
            "folder_list_view_type",
            1
        ) ?: 1) == 0 || isListView() && folder == null
        // When folders are not shown, an empty list is passed to folders, and the observer empties
        // the folder adapter.
        if (displayedAsList) {
            viewModel3.fetchFolders(subPath = folder, isListView = isListView())

        } else viewModel3.folders.k(ArrayList())
    }


}
