package app.ui.nowplaying

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import app.R
import app.adapter.AlbumArtAdapter
import app.databinding.PlayerBinding
import app.databinding.PlayerQueueSheetBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.views.VisualizerView
import app.util.AppUtil

class NowPlayingFragment : BaseNowPlayingFragment() {


    private var controlsBinding: PlayerQueueSheetBinding? = null
    private var playerBinding: PlayerBinding? = null
    private var views: NowPlayingViews? = null

    private val adapter2 = AlbumArtAdapter()
    override fun hideLyrics() {

    }

    /**
     * Null before onCreateView and after onDestroyView, so callers must handle a missing view set.
     */
    override fun getViews() = views

    /**
     * Every playback change redraws the whole queue list.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onPlaybackChanged() {
        adapter2.notifyDataSetChanged()
    }

    override fun onQueueChanged(newQueue: ArrayList<Song>) {
        adapter2.items = newQueue
        adapter2.notifyDataSetChanged()
        // Posting defers the scroll until after the queued layout pass, so it runs against the
        // refreshed items; the safe call posts nothing once the view is gone.
        controlsBinding?.recyclerView?.post(
            ScrollToPositionRunnable(
                controlsBinding!!.recyclerView
            )
        )
    }

    override fun onPopupShown(popup: BottomSheetMenuDialog) {
        popup.triggerItem(R.id.action_lyrics)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.player, container, false)
        playerBinding = PlayerBinding.bind(rootView)
        // The queue sheet views live inside the player control view
        controlsBinding = PlayerQueueSheetBinding.bind(playerBinding!!.playerControl)

        val cardViews = CardViews(root = playerBinding!!.cardBinding.root,
            artView = playerBinding!!.cardBinding.imageView,
            title = playerBinding!!.cardBinding.title,
            subTitle = playerBinding!!.cardBinding.text,
            controlContainer = playerBinding!!.cardBinding.controlContainer,

            favoriteButton = playerBinding!!.cardBinding.favorite,
            previous = playerBinding!!.cardBinding.previous,
            repeat = playerBinding!!.cardBinding.repeat,
            songProgress = playerBinding!!.cardBinding.songProgress,
            mediaRouteButton = playerBinding!!.cardBinding.playbackControl,
            next = playerBinding!!.cardBinding.next,
            playPause = playerBinding!!.cardBinding.playPause
        )
        val controls = PlayerControls(
            shuffle = controlsBinding!!.shuffleBtn,
            next = controlsBinding!!.nextBtn,
            playPause = controlsBinding!!.playPauseBtn,
            previous = controlsBinding!!.prevBtn,
            progressBar = controlsBinding!!.progressBar
        )
        views = NowPlayingViews(viewPager = controlsBinding!!.pagerRecyclerView,
            controlView = playerBinding!!.playerControl,
            artView = playerBinding!!.imageView,
            bottomSheetView = playerBinding!!.bottomSheetView,
            close = controlsBinding!!.closeSheet,
            repeat = controlsBinding!!.repeatBtn,
            moreOptionMenu = controlsBinding!!.moreActions,
            artBg = playerBinding!!.progressBar,
            visualizer = controlsBinding!!.visualizer as? VisualizerView,
            cardViews = cardViews,
            playerControls = controls)

        // The more-actions menu is hidden whenever the lyrics button is not shown.
        if (!showLyricsButton) controlsBinding!!.moreActions.visibility = View.GONE
        if (controlsBinding!!.visualizer is LineBarVisualizer) {
            (controlsBinding!!.visualizer as LineBarVisualizer).setShowMiddleLine(true)
        }
        setArtworkScaleType(ImageView.ScaleType.CENTER_CROP)

        controlsBinding?.recyclerView?.adapter = adapter2
        val isLandscape = AppUtil.isLandscape
        // Landscape lists the queue vertically, portrait horizontally; items are never reversed.
        controlsBinding?.recyclerView?.layoutManager =
            LinearLayoutManager(requireContext(),
                if (isLandscape) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
                false)
        return playerBinding?.root
    }

    /**
     * Bindings are dropped after super so no view is held past the view lifecycle; getViews then
     * returns null until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        views = null
        playerBinding = null
        controlsBinding = null
    }
}
