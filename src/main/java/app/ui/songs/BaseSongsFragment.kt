/*
 * Lists songs from an ItemLoader in a grid, with a long-press bottom sheet per song, a
 * multi-select action mode and a sort menu. Data flows from getSongProvider through
 * viewModel.fetchAsync or loadMore into viewModel.songs, which observeSongs hands to
 * adapter.setTracks. Selection lives in adapter.selectedIds: updateActionMode starts or retitles
 * an ActionModeCallback, whose listener turns menu clicks into SongsViewModel calls and clears the
 * selection when the mode ends. Both menus read the same shared state: playlist, the two boolean
 * flags, adapter.swipeEnabled and the MusicPlayer queue. The playback listener and Glide manager
 * are attached in onViewCreated or onMediaBrowserConnected and detached in onDestroyView.
 */
package app.ui.songs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.TrackListAdapter2
import app.dialogs.SelectPlaylistDialog
import app.config.FragmentUtils.requireBaseActivity
import com.bumptech.glide.Glide
import app.menu.BottomSheetMenuDialog
import app.menu.dispatch.hideMenuItem
import app.menu.dispatch.showMenuItem
import app.config.FragmentUtils.baseActivity
import app.model.Album
import app.model.Artist
import app.model.Genre
import app.model.Playlist
import app.model.Song
import app.model.ItemLoader
import app.repository.SongRepository
import app.source.DownloadChecker
import app.util.AppUtil
import app.viewmodels.SongsViewModel
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.sort.SongSort
import player.MusicPlayer
import player.PlaybackStateListener
import ui.widget.ActionModeCallback

abstract class BaseSongsFragment : AdListFragment() {
    val viewModel: SongsViewModel by viewModels()
    /**
     * The adapter is built in a property initializer, so the open setupAdapter runs while this
     * base class is still being constructed, before any subclass property initializers have run.
     */
    val adapter = TrackListAdapter2().also {
        it.fragment = this
        it.selectionMode = true
        setupAdapter(it)
    }
    open fun setupAdapter(adapter: TrackListAdapter2){}
    /**
     * Despite its name this is an Artist; when it is non-null the bottom sheet passes
     * action_view_artist to triggerItem.
     */
    var songListener: Artist? = null
    /**
     * Despite its name this is an Album; when it is non-null the bottom sheet passes
     * action_view_album to triggerItem.
     */
    var sortListener: Album? = null
    /**
     * When non-null, the list belongs to this playlist: both menus switch between add-to and
     * remove-from playlist items, and the sort menu is not inflated for built-in playlists.
     */
    var playlist: Playlist? = null
    var filter: Genre? = null
    /**
     * When true, the action mode shows remove_from_favorites instead of add_to_favorites.
     */
    var removePlaylistIds = false
    /**
     * When true, the action mode shows remove_from_blacklist and hides both add_to_blacklist and
     * add_to_favorites.
     */
    var hidePlaylistIds = false
    /**
     * Non-null only while a selection action mode is running; updateActionMode and onDestroyView
     * reset it to null.
     */
    var actionModeHelper: ActionModeCallback? = null

    var currentSong: Song? = null

    // Hides or shows the items of a song's bottom sheet menu according to the song's state
    suspend fun updateMenuItems(bottomMenu: BottomSheetMenuDialog,
                                song: Song){
        // Captured now so the later comparisons against the playing song and the queue entry use
        // this song's id.
        val songId=song.id
        // Each of the three lookups runs on Dispatchers.IO, one after another, so the caller must
        // be in a coroutine. requireContext further down means the fragment must still be
        // attached.
        val isBookmarked = withContext(Dispatchers.IO) { SongRepository.isFavorite(song) }
        val canRemove = withContext(Dispatchers.IO) { SongRepository.isBlacklisted(song) }
        val canDownload = withContext(Dispatchers.IO) { SongRepository.isDownloaded(song) }

        // Each flag passes one item of a pair to triggerItem and its counterpart to
        // performSecondaryAction, so both items of the pair are set whichever branch runs.
        if (canRemove) {
            bottomMenu.run {
                triggerItem(R.id.action_blacklist)
                performSecondaryAction(R.id.action_delete_from_blacklist)
            }
        } else {
            bottomMenu.run {
                performSecondaryAction(R.id.action_blacklist)
                triggerItem(R.id.action_delete_from_blacklist)
            }
        }

        if (canDownload) {
            bottomMenu.run {
                triggerItem(R.id.action_sync)
                performSecondaryAction(R.id.action_delete_offline)
            }
        } else {
            bottomMenu.run {
                performSecondaryAction(R.id.action_sync)
                triggerItem(R.id.action_delete_offline)
            }
        }

        // Local songs also pass the sync and download items to triggerItem, after the canDownload
        // block has already set action_sync.
        if (DownloadChecker.isLocal(song))
        {
            bottomMenu.run {
                triggerItem(R.id.action_sync)
                triggerItem(R.id.action_download)
                triggerItem(R.id.action_download_options)
            }
        }

        // A read-only source passes link sharing, media sharing and delete to triggerItem.
        // Otherwise delete goes to performSecondaryAction, and a local song is offered media
        // sharing while a remote one is offered a link.
        if (song.resolveSource().isReadOnly(requireContext()))
        {
            bottomMenu.run{
                triggerItem(R.id.action_share_link)
                triggerItem(R.id.action_delete)
                triggerItem(R.id.action_share_media)
            }
        }
        else
        {
            if (DownloadChecker.isLocal(song)) {
                bottomMenu.run {
                    triggerItem(R.id.action_share_link)
                    performSecondaryAction(R.id.action_share_media)
                }
            }
            else{
                bottomMenu.run{
                    performSecondaryAction(R.id.action_share_link)
                    triggerItem(R.id.action_share_media)
                }
            }
            bottomMenu.performSecondaryAction(R.id.action_delete)
        }

        if (isBookmarked) {
            bottomMenu.triggerItem(R.id.action_add_to_favorite_playlist)
        } else {
            bottomMenu.triggerItem(R.id.action_delete_from_favorite_playlist)
        }

        if (playlist != null) {
            bottomMenu.triggerItem(R.id.action_add_to_playlist)
        } else {
            bottomMenu.triggerItem(R.id.action_remove_from_playlist)
        }

        // Later blocks can name an id that an earlier block already handled; action_delete,
        // action_add_to_now_playing and action_play_song_next each appear more than once.
        // Reordering these blocks therefore changes which call reaches an id last.
        if (adapter.swipeEnabled) {
            bottomMenu.run{
                triggerItem(R.id.action_delete)
                triggerItem(R.id.action_add_to_now_playing)
                performSecondaryAction(R.id.action_remove_from_queue)
            }
        } else {
            bottomMenu.run{
                performSecondaryAction(R.id.action_add_to_now_playing)
                triggerItem(R.id.action_remove_from_queue)
            }
        }

        if (MusicPlayer.queue.isQueueUnsettled()){
            bottomMenu.triggerItem(R.id.action_play_song_next)
            bottomMenu.triggerItem(R.id.action_add_to_now_playing)
            bottomMenu.triggerItem(R.id.action_remove_from_queue)
        }

        if (MusicPlayer.queue.postedQueue.isEmpty()){
            bottomMenu.performSecondaryAction(R.id.action_add_to_now_playing)
        }

        val currentSong = MusicPlayer.currentSong
        if (songId != currentSong?.id) {
            // Without a player the index is -1, getOrNull returns null and no queue entry matches.
            // For example, if the player is on index 3 and postedQueue[3] has this song's id,
            // action_play_song_next goes to performSecondaryAction.
            val currentIndex = MusicPlayer.exoPlayer?.currentMediaItemIndex ?: -1
            val queueSong = MusicPlayer.queue.postedQueue.getOrNull(currentIndex)
            if (songId == queueSong?.id) {
                bottomMenu.performSecondaryAction(R.id.action_play_song_next)
            }
        } else {
            bottomMenu.performSecondaryAction(R.id.action_play_song_next)
        }

        if (songListener != null){
            bottomMenu.triggerItem(R.id.action_view_artist)
        }

        if (sortListener != null){
            bottomMenu.triggerItem(R.id.action_view_album)
        }
    }

    /**
     * Registered as a property initializer, so registration happens before the fragment starts, as
     * the Activity Result API requires. Any result, whatever its code, calls
     * onShuffleStateChanged(false).
     */
    val intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()){
        onShuffleStateChanged(false)
    }
    val actionModeCallback = object : ActionModeCallback.ActionModeListener {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        // Called on each prepare of the selection menu. The visibility of each item depends on the
        // playlist, the two flags, swipe mode and the state of the player queue.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (playlist?.isBuiltIn == true) {
                menu.hideMenuItem(R.id.add_to_playlist)
                menu.hideMenuItem(R.id.remove_from_playlist)
            } else if (playlist != null) {
                menu.hideMenuItem(R.id.add_to_playlist)
            } else {
                menu.hideMenuItem(R.id.remove_from_playlist)
            }

            if (removePlaylistIds) {
                menu.hideMenuItem(R.id.add_to_favorites)
                menu.showMenuItem(R.id.remove_from_favorites)
            } else {
                menu.showMenuItem(R.id.add_to_favorites)
                menu.hideMenuItem(R.id.remove_from_favorites)
            }

            // This block runs after the favorites block, so add_to_favorites stays hidden here
            // even when removePlaylistIds is false.
            if (hidePlaylistIds) {
                menu.hideMenuItem(R.id.add_to_blacklist)
                menu.showMenuItem(R.id.remove_from_blacklist)
                menu.hideMenuItem(R.id.add_to_favorites)
            } else {
                menu.showMenuItem(R.id.add_to_blacklist)
                menu.hideMenuItem(R.id.remove_from_blacklist)
            }

            if (adapter.swipeEnabled) {
                menu.hideMenuItem(R.id.add_to_queue)
            } else {
                menu.showMenuItem(R.id.add_to_queue)
            }

            if (MusicPlayer.queue.isQueueUnsettled()){
                menu.hideMenuItem(R.id.play_next)
                menu.hideMenuItem(R.id.add_to_queue)
            }

            // An empty queue brings add_to_queue back even if the swipe or unsettled-queue checks
            // above hid it.
            if (MusicPlayer.queue.postedQueue.isEmpty()){
                menu.showMenuItem(R.id.add_to_queue)
            }

            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // The selection is copied so that the dialog lambdas, which run later, still act on
            // these ids after onDestroyActionMode clears adapter.selectedIds.
            val selectedIds = ArrayList<Long>(adapter.selectedIds)
            when (item.itemId) {
                R.id.add_to_blacklist -> {
                    if (isAdded) {

                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.msg_blacklist_songs)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                viewModel.blacklistSongs(selectedIds)
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }

                R.id.add_to_favorites -> {
                    if (isAdded) {

                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.msg_add_to_favorites)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                viewModel.addToFavorites(selectedIds)
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }

                R.id.add_to_playlist -> {
                    // Here the fragment's context must itself be a FragmentActivity that is not
                    // finishing. The tag lookup keeps a second SelectPlaylistDialog from opening
                    // while one is already shown.
                    val activity = context
                    if (activity is FragmentActivity && !activity.isFinishing) {
                        val fragmentManager = activity.supportFragmentManager
                        if (fragmentManager.findFragmentByTag("SelectPlaylistFragment") == null) {
                            val bundle = Bundle()
                            bundle.putLongArray("EXTRA_SONG_IDS", selectedIds.toLongArray())
                            val dialog = SelectPlaylistDialog()
                            dialog.arguments = bundle
                            dialog.show(fragmentManager, "SelectPlaylistFragment")
                        }
                    }
                }

                R.id.add_to_queue -> {
                    viewModel.addToQueue(selectedIds)
                }

                R.id.download -> {
                    if (isAdded) {
                        val context = requireContext()
                        // The queued message is shown only when startDownload returns true.
                        if (SPDownloadService.startDownload(context, songIds = selectedIds.toLongArray())) {
                            SPDownloadService.showQueuedMessage(context, selectedIds.size, "Songs")
                        }
                    }
                }

                R.id.play -> {
                    viewModel.playSongs(selectedIds)
                }

                R.id.play_next->{
                    viewModel.playNext(selectedIds)
                }

                R.id.save_offline->{
                    val context = requireContext()
                    // Nothing happens when checkConnectivity returns false.
                    if (AppUtil.checkConnectivity(context)) {
                        viewModel.saveOffline(selectedIds)
                    }
                }

                R.id.remove_from_blacklist -> {
                    if (isAdded) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.msg_remove_from_blacklist)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                viewModel.removeFromBlacklist(selectedIds)
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }

                R.id.remove_from_favorites -> {
                    if (isAdded) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.msg_remove_from_favorites)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                viewModel.removeFromFavorites(selectedIds)
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }

                R.id.remove_from_library -> {
                    if (isAdded) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(getString(R.string.remove_from_library) + "?")
                            .setPositiveButton(R.string.yes){ _, _ ->
                                viewModel.removeFromLibrary(selectedIds)
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }

                R.id.remove_from_playlist -> {
                    if (isAdded) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.playlist_delete_message)
                            .setPositiveButton(R.string.yes) { _, _ ->
                                viewModel.removeFromPlaylist(selectedIds, playlist!!.id.toLong())
                                    .observe(viewLifecycleOwner, Observer(ActionCallback(this@BaseSongsFragment)))
                            }.setNegativeButton(R.string.no, null)
                            .show()
                    }
                }
            }

            return true
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing and redrawing happen only when something is still selected. The following
            // updateActionMode call then runs with an empty selection.
            if (adapter.selectedIds.isNotEmpty()) {
                adapter.selectedIds.clear()
                adapter.notifyDataSetChanged()
                adapter.fragment?.updateActionMode()
            }
        }
    }

    val playbackListener = object : PlaybackStateListener {
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            if (isAdded){
                onShuffleStateChanged(shuffleModeEnabled)
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun onStateChanged2() {
            // The redraw runs only when the adapter highlights the current track. It is posted to
            // the RecyclerView's queue rather than run inline, and it is skipped when recyclerView
            // is null.
            if (isAdded && adapter.highlightCurrent){
                recyclerView?.post{ adapter.notifyDataSetChanged()}
            }
        }
    }
    fun playSong(song: Song){
        baseActivity?.tryShowInterstitialAd()
        // Observed with the fragment itself as lifecycle owner, not viewLifecycleOwner. Playback
        // starts at the song's index in the returned list, and indexOf yields -1 if the song is
        // not in it.
        viewModel.playSong(song).observe(this){ songs -> MusicPlayer.playQueue(songs, songs.indexOf(song)) }
    }
    fun suppressNextRefresh(){
        // Only sets adapter.showHeader to true; nothing else is changed here.
        adapter.showHeader = true
    }
    /**
     * Null means this list has no sort menu: onCreateOptionsMenu, onOptionsItemSelected and
     * onPrepareOptionsMenu all do nothing of their own.
     */
    open fun getSortSettings():SongSort? = null
    val songsViewModel get() = viewModel
    fun observeSongs(){
        // Uses viewLifecycleOwner, so this must be called between onCreateView and onDestroyView;
        // the song list then reaches the adapter on each emission.
        viewModel.songs.observe(viewLifecycleOwner){
            adapter.setTracks(it)
        }
    }

    fun updateActionMode() {
        val selectedIds = adapter.selectedIds
        // While a selection is active, the first call creates the helper, wires actionModeCallback
        // and starts the support action mode, and later calls only retitle it. For example, three
        // selected ids give the title "3".
        if (adapter.isSelectionActive() && isAdded) {

            val selectedIdsSize = selectedIds.size.toString()
            var helper = actionModeHelper
            if (helper == null) {
                helper = ActionModeCallback().also { actionModeHelper = it }
                helper.setListener(actionModeCallback)
                val activity = requireBaseActivity
                helper.setMenuResId(R.menu.menu_songs_selection)
                helper.setTitle(selectedIdsSize)
                helper.setActivity(activity)
                activity.startSupportActionMode(helper)
            } else {
                helper.actionMode?.title = selectedIdsSize
            }
            return
        }

        // An inactive selection or a detached fragment finishes any running mode and drops the
        // helper, so the next selection starts a fresh one.
        actionModeHelper?.run {
            actionMode?.finish()
            actionMode = null
        }

        actionModeHelper = null
    }
    /**
     * Hook for subclasses; intentSenderLauncher calls it with false and the playback listener
     * calls it with the player's shuffle flag.
     */
    open fun onShuffleStateChanged(shouldShuffle: Boolean){

    }
    /**
     * Hook for subclasses, called after a sort menu item changes the sort settings and before the
     * list is refetched.
     */
    open fun onSelectionUpdated(){

    }
    fun playAll(){
        if (isAdded){
            val tracks = adapter.tracks
            // Playback starts from the first track; an empty list starts nothing.
            if (tracks.isNotEmpty()){
                MusicPlayer.playQueue(tracks, 0)
            }
        }
    }
    // Shuffles the selected songs, or all songs of the provider when nothing is selected
    fun shuffleAll(){
        lifecycleScope.launch {
            // The live adapter.selectedIds collection is passed to the view model, not a copy.
            if (adapter.isSelectionActive()){
                viewModel.shuffleSongs(adapter.selectedIds)
            } else {
                getSongProvider()?.let { viewModel.shuffleAll(it) }
            }
        }
    }
    /**
     * @return the source of the songs this fragment lists, or null if there is none
     * */
    abstract fun getSongProvider(): ItemLoader?

    /**
     * While songs are selected, back clears the selection instead of navigating.
     *
     * @return true if navigation is handled otherwise false.*/
    final override fun handleBackPress(): Boolean {
        // While selection is active this returns true even if no ids remain, so back only leaves
        // the screen once selection has ended.
        if (adapter.isSelectionActive()){
            val selectedIds = adapter.selectedIds
            if (selectedIds.isNotEmpty()){
                selectedIds.clear()
                adapter.notifyDataSetChanged()
                adapter.fragment?.updateActionMode()
            }
            return true
        }
        return false
    }
    /**
     * @return fragment's title
     * */
    open fun getTitle(): String = getString(R.string.tracks)
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A null playlist counts as not built-in, so only a built-in playlist suppresses the sort
        // menu.
        if (getSortSettings() != null && playlist?.isBuiltIn != true){
            inflater.inflate(R.menu.menu_player_tracks, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }
    @CallSuper
    override fun onDestroyView() {
        // Any running action mode is finished before the view goes, and the Glide manager set in
        // onViewCreated is dropped with it.
        actionModeHelper?.run {
            actionMode?.finish()
            actionMode = null
        }

        actionModeHelper = null
        adapter.glideManager = null
        // Pairs with the addListener calls in onViewCreated and onMediaBrowserConnected.
        MusicPlayer.removeListener(playbackListener)
        super.onDestroyView()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val sortSettings = getSortSettings()
        sortSettings?.let {
            var isHandled = true
            // Each sort item stores its code in sortType; onPrepareOptionsMenu maps the same codes
            // back to these items, so the two tables must change together. For example,
            // order_artist stores 13 and a later prepare checks order_artist again.
            when (item.itemId) {
                R.id.sort_order_name -> {
                    it.sortType = 10
                    item.isChecked = true
                }
                R.id.sort_order_album -> {
                    it.sortType = 11
                    item.isChecked = true
                }
                R.id.sort_title -> {
                    it.sortType = 12
                    item.isChecked = true
                }
                R.id.order_artist -> {
                    it.sortType = 13
                    item.isChecked = true
                }
                R.id.sort_album -> {
                    it.sortType = 14
                    item.isChecked = true
                }
                R.id.sort_date_added -> {
                    it.sortType = 15
                    item.isChecked = true
                }
                R.id.sort_play_count -> {
                    it.sortType = 16
                    item.isChecked = true
                }
                R.id.sort_year -> {
                    it.sortType = 17
                    item.isChecked = true
                }
                R.id.sort_genre -> {
                    it.sortType = 18
                    item.isChecked = true
                }
                R.id.sort_reverse -> {
                    // Reverse flips isDescending and mirrors the new value on the item's
                    // checkmark, leaving sortType unchanged.
                    val sortReverse = !it.isDescending
                    it.isDescending = sortReverse
                    item.isChecked = sortReverse
                }
                else -> isHandled = false
            }
            // Only a recognised sort item notifies subclasses and refetches the list; anything
            // else goes to the superclass.
            if (isHandled) {
                onSelectionUpdated()
                onFragmentRefresh()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val sortSettings = getSortSettings()
        sortSettings?.let {
            val reverseOrder = menu.findItem(R.id.sort_reverse)
            reverseOrder?.isChecked = it.isDescending

            // The sort_genre item is hidden whenever the settings' reversed flag is false.
            if (!it.reversed) {
                menu.hideMenuItem(R.id.sort_genre)
            }

            val sortOrder = it.sortType
            val item: MenuItem?

            item = when (sortOrder) {
                10 -> {
                    menu.findItem(R.id.sort_order_name)
                }
                11 -> {
                    menu.findItem(R.id.sort_order_album)
                }
                12 -> {
                    menu.findItem(R.id.sort_title)
                }
                13 -> {
                    menu.findItem(R.id.order_artist)
                }
                14 -> {
                    menu.findItem(R.id.sort_album)
                }
                15 -> {
                    menu.findItem(R.id.sort_date_added)
                }
                16 -> {
                    menu.findItem(R.id.sort_play_count)
                }
                17 -> {
                    menu.findItem(R.id.sort_year)
                }
                18 -> {
                    menu.findItem(R.id.sort_genre)
                }
                else -> {
                    menu.findItem(R.id.sort_order_name)
                }
            }
            item?.isChecked = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        adapter.glideManager = Glide.with(this)

        // If the media browser is not yet connected, onMediaBrowserConnected adds the listener
        // later instead.
        if (requireBaseActivity.mediaBrowser.isConnected){
            MusicPlayer.addListener(playbackListener)
        }
    }
    /**
     * The header at position 0 (when album art is shown) and ad rows take the whole span
     * @param spanCount spanCount the view was allocated
     * @return a [GridLayoutManager.SpanSizeLookup]
     * */
    override fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup {
        return object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // A null adPlacerAdapter or adPlacer makes the ad check false. For example, with
                // spanCount 3 and album art shown, position 0 takes 3 spans and a plain song row
                // takes 1.
                return if ((adapter.showAlbumArt && position == 0) || adPlacerAdapter?.adPlacer?.isAdPosition(position) == true)
                    spanCount else 1 }
        }
    }
    /**
     * Loads more songs of the provider from the given position
     * @param lowerRange lower provided range
     * */
    override fun onPositionChanged(lowerRange: Int) {
        // The provider may be null; the view model receives it as is.
        viewModel.loadMore(lowerRange, getSongProvider())
    }
    override fun onStatusUpdate(id: String?, sourceId: String?) {
        // Updates are ignored in swipe mode, when the fragment is detached, or when either id is
        // null; otherwise the single track is refreshed inside lifecycleScope.
        if (isAdded && !adapter.swipeEnabled && id != null && sourceId != null){
            lifecycleScope.launch {
                adapter.refreshTrack(id,sourceId)
            }
        }
    }

    final override fun onMediaBrowserConnected() {
        // Final, so subclasses cannot skip this registration.
        MusicPlayer.addListener(playbackListener)
    }
    override fun onFragmentRefresh(){
        // Each reload path, including reloadSongs, onRelease and a sort change, ends here and
        // refetches from the current provider.
        viewModel.fetchAsync(getSongProvider())
    }
    fun reloadSongs() = onFragmentRefresh()
    /** The lists call this (and BaseActivity fans it out on refresh_song_list) to (re)load their songs. */
    override fun onRelease() = onFragmentRefresh()
}
