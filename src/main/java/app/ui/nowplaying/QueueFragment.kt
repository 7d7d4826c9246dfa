/*
 * Builds a now-playing screen from layout_player_overlay, whose player controls include a list of
 * the queue. onCreateView checks each required view, wraps the views in PlayerOverlayBinding and
 * PlayerQueueBinding, and assembles the NowPlayingViews that getViews returns. It also attaches
 * the fragment's AlbumArtAdapter to the queue RecyclerView, with an orientation chosen by
 * AppUtil.isLandscape. Queue changes replace the adapter's items and post a
 * ScrollToPositionRunnable, while playback changes just refresh every row. onDestroyView detaches
 * the adapter before dropping the bindings, because the adapter lives as long as the fragment and
 * the views do not.
 */
package app.ui.nowplaying

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AlbumArtAdapter
import app.databinding.ArtBinding
import app.databinding.PlayerOverlayBinding
import app.databinding.PlayerQueueBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.views.VisualizerView
import app.util.AppUtil
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.garrilin.R
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.garrilin.ui.views.visualizer.LineBarVisualizer

/**
 * Now playing fragment that shows the playback queue in a list
 * next to the player controls.
 */
class QueueFragment : BaseNowPlayingFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; getViews returns it.
     */
    var viewRefs: NowPlayingViews? = null

    /**
     * Holds the inflated root and is also the source of the mini card views passed to CardViews.
     */
    var rootBinding: PlayerOverlayBinding? = null
    /**
     * Wraps the views found inside playerControls, including the queue list; it is cleared only
     * after that list's adapter has been detached.
     */
    var listBinding: PlayerQueueBinding? = null

    // Queue adapter
    val queueAdapter = AlbumArtAdapter()

    /**
     * The items stay the same and every row is rebound with the full-refresh call, whose lint
     * warning is suppressed here.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onPlaybackChanged() {
        queueAdapter.notifyDataSetChanged()
    }

    /**
     * Passes the more button's id to the popup, as PlayerSheetFragment does.
     */
    override fun onPopupShown(popup: BottomSheetMenuDialog) {
        popup.triggerItem(R.id.moreButton)
    }

    override fun onQueueChanged(queue: ArrayList<Song>) {
        // The adapter takes the given list as its items and is then told that everything changed;
        // no diff is computed, so any queue change redraws the whole list.
        queueAdapter.items = queue
        queueAdapter.notifyDataSetChanged()

        // Skipped when no view exists; the scroll runnable is posted, so it runs on a later
        // UI-thread pass, after this refresh call has returned.
        listBinding?.recyclerView?.let { it.post(ScrollToPositionRunnable(it)) }
    }


    /**
     * Each lookup throws a NullPointerException naming the missing id, so a layout lacking a
     * required view fails here. Both bindings must exist before viewRefs, setupVisualizer and the
     * RecyclerView setup read them, and the root must be a FrameLayout for the
     * PlayerOverlayBinding cast.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_player_overlay, container, false)

        // Root binding
        val topDivider = view.findViewById<View>(R.id.divider)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.divider)}")
        val topArtworkView = view.findViewById<ImageView>(R.id.artworkView)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.artworkView)}")
        val bPlayerControls = view.findViewById<StyledPlayerControlView>(R.id.playerControls)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.playerControls)}")
        val bCoverImage = ArtBinding.bind(view.findViewById<View>(R.id.coverImage)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.coverImage)}"))
        val bProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.progressBar)}")

        // The CardViews set below is read from rootBinding.playerBar, whose views are not looked
        // up in this method.
        rootBinding = PlayerOverlayBinding(
            view as FrameLayout,
            topDivider,
            topArtworkView,
            bPlayerControls,
            bCoverImage,
            bProgressBar
        )

        // Player controls binding
        bPlayerControls.findViewById<TextView>(R.id.seekBarElapsed)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.seekBarElapsed)}")
        // This and the other unassigned lookups only check that the view exists; their results are
        // discarded.
        bPlayerControls.findViewById<ImageButton>(R.id.equalizerButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.equalizerButton)}")
        val cPreviousButton = bPlayerControls.findViewById<ImageButton>(R.id.previousButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.previousButton)}")
        val cNextButton = bPlayerControls.findViewById<ImageButton>(R.id.nextButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.nextButton)}")
        bPlayerControls.findViewById<TextView>(R.id.durationView)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.durationView)}")
        val cPlayButton = bPlayerControls.findViewById<ImageButton>(R.id.playButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.playButton)}")
        val cSeekBar = bPlayerControls.findViewById<DefaultTimeBar>(R.id.seekBar)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.seekBar)}")
        val cShuffleButton = bPlayerControls.findViewById<ImageButton>(R.id.shuffleButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.shuffleButton)}")
        bPlayerControls.findViewById<ImageButton>(R.id.timerButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.timerButton)}")
        val cRepeatButton = bPlayerControls.findViewById<ImageButton>(R.id.repeatButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.repeatButton)}")
        val cLyricsButton = bPlayerControls.findViewById<ImageButton>(R.id.lyricsButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.lyricsButton)}")
        val cPlayerQueueButton = bPlayerControls.findViewById<ImageButton>(R.id.playerQueueButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.playerQueueButton)}")
        // The queue list; its adapter and layout manager are attached at the end of this method.
        val cQueueRecyclerView = bPlayerControls.findViewById<RecyclerView>(R.id.queueRecyclerView)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.queueRecyclerView)}")
        val cPager = bPlayerControls.findViewById<PagerRecyclerView>(R.id.pager)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.pager)}")
        val cMoreButton = bPlayerControls.findViewById<ImageButton>(R.id.moreButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.moreButton)}")
        val cFooter = bPlayerControls.findViewById<View>(R.id.footer)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.footer)}")

        // This layout has no toolbar, card, container, overlay or status text, so NowPlayingViews
        // below receives null for each of them.
        // The binding keeps the queue button as closeButton and the seek bar as progressBar; the
        // lyrics button is not in it.
        listBinding = PlayerQueueBinding(
            cPlayerQueueButton,
            cMoreButton,
            cSeekBar,
            cNextButton,
            cPlayButton,
            cPreviousButton,
            cRepeatButton,
            cQueueRecyclerView,
            cPager,
            cShuffleButton,
            cFooter
        )

        // Create view references
        viewRefs = NowPlayingViews(
            pager = listBinding!!.pager,
            playerControls = rootBinding!!.playerControls,
            coverImage = rootBinding!!.coverImage,
            divider = rootBinding!!.divider,
            container = null,
            playerQueueButton = listBinding!!.closeButton,
            overlay = null,
            statusText = null,
            lyricsButton = cLyricsButton,
            moreButton = listBinding!!.moreButton,
            progressBar = rootBinding!!.progressBar,
            footer = listBinding!!.footer as? VisualizerView,
            cardViews = CardViews(
                rootBinding!!.playerBar.nowPlayingCard,
                rootBinding!!.playerBar.artwork,
                rootBinding!!.playerBar.title,
                rootBinding!!.playerBar.subTitle,
                rootBinding!!.playerBar.controlContainer,
                rootBinding!!.playerBar.previousButton,
                rootBinding!!.playerBar.playButton,
                rootBinding!!.playerBar.pauseButton,
                rootBinding!!.playerBar.nextButton,
                rootBinding!!.playerBar.favoriteButton,
                rootBinding!!.playerBar.songProgress,
                rootBinding!!.playerBar.mediaRouteButton
            ),
            playerControlsColumn = PlayerControls(
                listBinding!!.repeatButton,
                listBinding!!.shuffleButton,
                listBinding!!.playButton,
                listBinding!!.previousButton,
                null,
                listBinding!!.progressBar
            )
        )

        // Set up visualizer
        setupVisualizer()

        // Hide the more button when showLyricsButton is off
        if (!showLyricsButton) {
            listBinding!!.moreButton.visibility = View.GONE
        }

        // Setup queue recycler view
        listBinding?.recyclerView?.apply {
            // The same adapter instance is reused each time a view is created, so its items
            // survive the view being recreated.
            adapter = queueAdapter
            // Landscape stacks the queue vertically; any other orientation lays it out as a
            // horizontal strip.
            val orientation = if (AppUtil.isLandscape) {
                LinearLayoutManager.VERTICAL
            } else {
                LinearLayoutManager.HORIZONTAL
            }
            // With reverseLayout set to false, the first queue item sits at the start edge.
            layoutManager = LinearLayoutManager(requireContext(), orientation, false)
        }

        // Returns the container from rootBinding; the nullable result matches the View? signature.
        return rootBinding?.container
    }

    /**
     * Order matters here. The adapter is detached while listBinding is still set, because the ?.
     * chain would skip that step afterwards. Setting the adapter to null unregisters the
     * RecyclerView from queueAdapter, which outlives the view, so the adapter no longer keeps the
     * destroyed list reachable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewRefs = null
        rootBinding = null
        listBinding?.recyclerView?.adapter = null
        listBinding = null
    }

    /**
     * Null outside the view's lifetime.
     */
    override fun getViews(): NowPlayingViews? {
        return viewRefs
    }

    override fun hideLyrics() {
        // No ops
    }

    /**
     * Configure the visualizer
     */
    private fun setupVisualizer() {
        // Get the visualizer view and configure it
        (listBinding!!.footer as? LineBarVisualizer)?.apply {
            // Only applied for a LineBarVisualizer footer; other footer types skip it, and
            // viewRefs holds a null footer when the view is not a VisualizerView.
            setShowMiddleLine(true)
        }

        // Set artwork scale type
        setArtworkScaleType(ImageView.ScaleType.CENTER_CROP)
    }
}
