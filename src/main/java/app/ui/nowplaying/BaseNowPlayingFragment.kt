package app.ui.nowplaying

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.ImageListAdapter
import app.config.FragmentUtils.baseActivity
import app.config.FragmentUtils.isActivityDetached
import app.dialogs.SelectPlaylistDialog
import app.menu.BottomSheetMenuDialog
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.showToastRes
import app.menu.dispatch.unregisterLocalReceiver
import app.model.Bookmark
import app.model.Song
import app.repository.SongRepository
import app.ui.listeners.SleepTimerDialogListener
import app.ui.songs.BaseActivity
import app.ui.songs.BaseFragment
import app.ui.views.VisualizerView
import app.util.SettingsStore
import com.garrilin.R
import com.garrilin.ui.screens.songs.SongInfoActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.launch
import player.MusicPlayer

/**
 * Base of the five now-playing screens (the artwork fragment). Each style inflates its own layout
 * and hands its views over through [getViews]; this class wires the shared player controls, the
 * artwork pager, the bottom sheet hooks and the accent colour taken from the artwork's palette.
 */
abstract class BaseNowPlayingFragment : BaseFragment() {

    /** Artwork pager adapter; its scale type is the "album art fullscreen" choice. */
    val adapter = ImageListAdapter()

    /** Click work is posted here so a tap returns before the player is touched. */
    private val handler = Handler(Looper.getMainLooper())

    /** Accent colour of the current artwork (dark vibrant swatch, else dark muted), white until known. */
    @JvmField
    var accentColor: Int = Color.WHITE

    /** Set by NowPlayingFragmentSwitcher from the "show_lyrics_button" argument. */
    val showLyricsButton: Boolean
        get() = arguments?.getBoolean("show_lyrics_button", false) ?: false

    val isSheetExpanded: Boolean
        get() = baseActivity?.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED

    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                onSheetSettled(bottomSheet)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            onSheetSlide(bottomSheet, slideOffset)
        }
    }

    /** A song change names the new song on the card; it and a play/pause tell the style. */
    private val playbackListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            showCurrentSong()
            onPlaybackChanged()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            onPlaybackChanged()
        }
    }

    private val upgradeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onAppUpgradeStatusChanged()
        }
    }

    /** The views of the current style; null before onCreateView and after onDestroyView. */
    abstract fun getViews(): NowPlayingViews?

    fun requireViews(): NowPlayingViews =
        getViews() ?: throw IllegalStateException("Now playing views are not created")

    abstract fun onPlaybackChanged()

    abstract fun onQueueChanged(queue: ArrayList<Song>)

    /** Hides the song menu items that the style already shows as buttons. */
    abstract fun onPopupShown(popup: BottomSheetMenuDialog)

    abstract fun hideLyrics()

    open fun onSheetSlide(bottomSheet: View, slideOffset: Float) {}

    open fun onSheetSettled(bottomSheet: View) {}

    open fun onPlayerReset() {}

    open fun onAppUpgradeStatusChanged() {
        updateCastButtonVisibility()
    }

    open fun showArtwork() {}

    fun postDelayedOnHandler(runnable: Runnable) {
        handler.post(runnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val views = requireViews()
        views.pager.adapter = adapter
        views.pager.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        setUpButtons(views)
        MusicPlayer.queue.queueLiveData.observe(viewLifecycleOwner, NowPlayingPlayerObserver(this))
        MusicPlayer.addListener(playbackListener)
        baseActivity?.bottomSheetBehavior?.addBottomSheetCallback(sheetCallback)
        requireContext().registerLocalReceiver(upgradeReceiver, IntentFilter("com.garrilin.broadcast.app_upgrade_status"))
        updateCastButtonVisibility()
        updateVisualizerVisibility()
    }

    /** Wires the player controls of the mini card and of the controls column. */
    private fun setUpButtons(views: NowPlayingViews) {
        val card = views.cardViews
        card.playButton.setOnClickListener(ConfigUpdateClickListener(this))
        card.pauseButton?.setOnClickListener(GenreSongsClickListener(this, 0))
        card.nextButton.setOnClickListener(GenreSongsClickListener2(this, 0))
        card.previousButton.setOnClickListener(ConfigClickListener(this))
        card.favoriteButton.setOnClickListener(NavigateClickListener(this))
        val controls = views.playerControlsColumn
        controls.playPause?.setOnClickListener(ConfigUpdateClickListener(this))
        controls.previous?.setOnClickListener(ConfigClickListener(this))
        controls.next?.setOnClickListener(ShowQueueClickListener(this))
        controls.shuffle?.setOnClickListener(AddToPlaylistClickListener(this))
        controls.repeat?.setOnClickListener(PlaybackToggleClickListener())
        controls.favorite?.setOnClickListener(NavigateClickListener(this))
        views.moreButton?.setOnClickListener(FavoriteClickListener(this))
        views.playerQueueButton?.setOnClickListener(ExpandPanelClickListener(this))
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        MusicPlayer.removeListener(playbackListener)
        baseActivity?.bottomSheetBehavior?.removeBottomSheetCallback(sheetCallback)
        context?.unregisterLocalReceiver(upgradeReceiver)
        (getViews()?.footer as? VisualizerView)?.release()
        super.onDestroyView()
    }

    /** Shows the new queue in the artwork pager and scrolls it to the current song. */
    fun setQueue(queue: ArrayList<Song>) {
        adapter.images = queue
        adapter.notifyDataSetChanged()
        getViews()?.pager?.scrollToPosition(MusicPlayer.getCurrentSongIndex().coerceAtLeast(0))
        MusicPlayer.currentSong?.let { updateAccentColor(it) }
        showCurrentSong()
        onQueueChanged(queue)
    }

    /** The card names the current song; with none it keeps what it showed. */
    private fun showCurrentSong() {
        val song = MusicPlayer.currentSong ?: return
        val card = getViews()?.cardViews ?: return
        card.title.text = song.displayTitle
        card.subTitle.text = song.displayArtist
    }

    fun setArtworkScaleType(scaleType: ImageView.ScaleType) {
        adapter.scaleType = scaleType
        adapter.notifyDataSetChanged()
    }

    /** The queue panel counts as shown while its container is visible. */
    fun isQueueVisible(): Boolean = getViews()?.container?.visibility == View.VISIBLE

    /** Hides the queue panel again. */
    fun resetHeader() {
        getViews()?.container?.visibility = View.GONE
        onPlayerReset()
    }

    /** The cast button shows only for pro users (the route dialog is a pro feature). */
    fun updateCastButtonVisibility() {
        val button = getViews()?.cardViews?.mediaRouteButton ?: return
        button.visibility = if (isActivityDetached) View.VISIBLE else View.GONE
    }

    /** The visualizer captures audio only while the "show_visualizer" setting is on. */
    fun updateVisualizerVisibility() {
        val footer = getViews()?.footer ?: return
        val show = SettingsStore.preferences?.getBoolean("show_visualizer", false) ?: false
        footer.visibility = if (show) View.VISIBLE else View.GONE
        val visualizer = footer as? VisualizerView ?: return
        if (show) {
            visualizer.setColor(accentColor)
            visualizer.attach()
        } else {
            visualizer.release()
        }
    }

    /** Opens the song menu of the current song, anchored to [view]. */
    fun showSongMenu(view: View) {
        val song = MusicPlayer.currentSong ?: return
        val popup = BottomSheetMenuDialog(requireContext())
        popup.inflateMenu(R.menu.menu_now_playing)
        popup.title = song.displayTitle
        popup.listener = NowPlayingMenuItemListener(this, song, view)
        onPopupShown(popup)
        popup.show()
    }

    fun addPlayNext(song: Song) {
        MusicPlayer.addSongsToQueue(MusicPlayer.currentWindowIndex + 1, arrayListOf(song))
    }

    fun addToQueue(song: Song) {
        MusicPlayer.addSongsToQueue(null, arrayListOf(song))
    }

    suspend fun addFavorite(song: Song) {
        SongRepository.setFavorite(song.fileId, song.sourceId, 1)
        song.isFavorite = true
        context?.showToastRes(R.string.msg_added_to_favorites)
    }

    /** Offers the sleep timer durations, as the main menu's timer item does. */
    fun startSleepTimer() {
        val host = activity as? BaseActivity ?: return
        val items = arrayOf<CharSequence>(
            getString(R.string.during_x, 5),
            getString(R.string.during_x, 10),
            getString(R.string.during_x, 30),
            getString(R.string.during_x_plural, 1),
            getString(R.string.custom)
        )
        AlertDialog.Builder(host).setTitle(R.string.sleep_timer)
            .setItems(items, SleepTimerDialogListener(host)).show()
    }

    fun showAddToPlaylist(song: Song) {
        if (childFragmentManager.findFragmentByTag("SelectPlaylistFragment") != null) return
        val dialog = SelectPlaylistDialog()
        dialog.arguments = Bundle().apply { putParcelable("EXTRA_SONG", song) }
        dialog.show(childFragmentManager, "SelectPlaylistFragment")
    }

    fun openSongInfo(song: Song) {
        SongInfoActivity.start(requireContext(), song)
    }

    /** Saves a bookmark of [song] at the player's current position. */
    fun addBookmark(song: Song) {
        val position = MusicPlayer.exoPlayer?.currentPosition ?: 0L
        val bookmark = Bookmark(0, song.fileId, song.sourceId, song.displayTitle, null, position, song.duration)
        viewLifecycleOwner.lifecycleScope.launch {
            SongRepository.insertBookmark(bookmark)
            context?.showToastRes(R.string.msg_bookmark_added)
        }
    }

    /** Takes the accent colour from the artwork of [song]. */
    private fun updateAccentColor(song: Song) {
        val art = getViews()?.coverImage?.drawable ?: return
        applyArtworkColor(art)
    }

    /** Builds the palette of [artwork] in the background; null resets to the default colour. */
    fun applyArtworkColor(artwork: Drawable?) {
        if (artwork == null) {
            accentColor = Color.WHITE
            return
        }
        Palette.from(artwork.toBitmap()).generate(PaletteColorCallback(this))
    }

    /** Tints the status bar of the hosting activity while the sheet is open. */
    fun updateStatusBarColor() {
        val window = activity?.window ?: return
        if (isSheetExpanded) window.statusBarColor = accentColor
    }

    /** Applies the accent colour to the seek bar and visualizer. */
    fun applyThemeColors() {
        val views = getViews() ?: return
        views.playerControlsColumn.seekBar?.setPlayedColor(accentColor)
        views.playerControlsColumn.seekBar?.setScrubberColor(accentColor)
        (views.footer as? VisualizerView)?.setColor(accentColor)
    }
}
