/*
 * Builds the now-playing screen from one inflated layout that serves as both the collapsed mini
 * player and the expanded full player. The layout's views are wrapped in a CollapsedPlayerBinding
 * and a FullPlayerBinding, and then regrouped into a NowPlayingViews that getViews exposes.
 * onCreateView must run first: it fills all three fields, wires the click listeners and syncs
 * visibility, and onDestroyView clears them again. In between, the overridden callbacks react to
 * the sheet and the player: sliding cross-fades the mini card against the toolbar, settling
 * toggles what is shown, and playback or queue changes rewrite the toolbar title from
 * MusicPlayer.currentSong.
 */
package app.ui.nowplaying

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBindings
import app.R
import app.config.FragmentUtils.baseActivity
import app.databinding.ArtBinding
import app.databinding.CollapsedPlayerBinding
import app.databinding.FullPlayerBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.views.VisualizerView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.garrilin.ui.views.MyMediaRoutButton
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import player.MusicPlayer

class NowPlayingFragment2 : BaseNowPlayingFragment() {

    /**
     * Collapsed-player views; set in onCreateView and null outside the view lifecycle, so the
     * ?.let callbacks below do nothing while it is null.
     */
    private var miniPlayerBinding: CollapsedPlayerBinding? = null
    /**
     * Expanded-player views, drawn from inside playerControl rather than from a separately
     * inflated layout; same lifetime as miniPlayerBinding.
     */
    private var expandedBinding: FullPlayerBinding? = null
    /**
     * Regrouped view set built from both bindings and returned by getViews; null before
     * onCreateView and after onDestroyView.
     */
    private var controls: NowPlayingViews? = null

    /**
     * Cross-fades the two states by slide fraction: the mini card fades out as the toolbar fades
     * in, so the two alphas always sum to 1.
     */
    override fun onSheetSlide(v: View, alpha: Float) {
        miniPlayerBinding?.let {
            // For example, alpha 0.25 gives the card 0.75; exactly 1 gives 0; 0 and any value
            // outside 0..1 fall to else and give 1.
            it.art.nowPlayingCard.alpha = when  {
                alpha < 1F && alpha > 0F -> 1 - alpha
                alpha == 1F -> 0F
                else -> 1F
            }
        }
        // Mirror of the card mapping: 0.25 gives the toolbar 0.25, 1 gives 1, and 0 or
        // out-of-range values give 0, hiding the toolbar while collapsed.
        expandedBinding?.let {
            it.toolbar.alpha =  when {
                alpha < 1F && alpha > 0F -> alpha
                alpha == 1F -> 1F
                else -> 0F
            }
        }
    }

    /**
     * Visibility is recomputed only when the sheet comes to rest, not on every slide step.
     */
    override fun onSheetSettled(v: View) {
        updateVisibility()
    }

    /**
     * Playback and queue changes both end in updateTitle, so the toolbar follows whichever song
     * MusicPlayer reports as current.
     */
    override fun onPlaybackChanged() {
        updateTitle()
    }

    /**
     * Calls triggerItem for a fixed set of menu ids; the close id is added only when the layout
     * actually contains a closeButton, since that view is optional.
     */
    override fun onPopupShown(popup: BottomSheetMenuDialog) {
        popup.triggerItem(R.id.menuButton)
        popup.triggerItem(R.id.tomatoButton)
        popup.triggerItem(R.id.shareButton)
        popup.triggerItem(R.id.previousButton)
        popup.triggerItem(R.id.backButton)
        popup.triggerItem(R.id.timerButton)
        popup.triggerItem(R.id.moreButton)
        // Uses !!, so this callback relies on onCreateView having run and onDestroyView not yet
        // having cleared the binding.
        if (expandedBinding!!.closeButton != null) {
            popup.triggerItem(R.id.closeButton)
        }
    }

    override fun onQueueChanged(queue: ArrayList<Song>) {
        updateTitle()
    }

    /**
     * Left empty on purpose: this fragment has no separate lyrics view to hide.
     */
    override fun hideLyrics() {}

    /**
     * Shows the current song's display title and artist in the toolbar.
     */
    private fun updateTitle() {
        // With no current song, the previous title stays as it was.
        val currentSong = MusicPlayer.currentSong ?: return
        expandedBinding?.toolbar?.title = currentSong.displayTitle
        expandedBinding?.toolbar?.subtitle = currentSong.displayArtist
    }

    /**
     * Hides the mini card while the sheet is expanded, and hides the expanded controls only while
     * the sheet is collapsed.
     */
    private fun updateVisibility() {
        miniPlayerBinding?.let {
            val expanded = isSheetExpanded
            val container = it.art.nowPlayingCard
            container.visibility = if (expanded) View.GONE else View.VISIBLE
            // Elvis binds tighter than ==, so a missing activity or behaviour counts as
            // STATE_HIDDEN; that is not collapsed, so the controls stay visible.
            if (baseActivity?.bottomSheetBehavior?.state
                    ?: BottomSheetBehavior.STATE_HIDDEN == BottomSheetBehavior.STATE_COLLAPSED
            ) {
                expandedBinding?.controls?.visibility = View.GONE
            } else expandedBinding?.controls?.visibility = View.VISIBLE
        }
    }

    /**
     * Inflates one layout and looks up each child by id; a missing required view throws
     * NullPointerException naming its resource, so layout mismatches fail at once instead of
     * later.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Attaching is left to the fragment manager, hence attachToRoot false.
        val rootView =
            inflater.inflate(R.layout.layout_now_playing_queue_2_swipe, container, false)

        // The mini player's own views are looked up directly under the root.
        val playerControl =
            ViewBindings.findChildViewById<StyledPlayerControlView>(rootView, R.id.player_control)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.player_control)}")
        val art = ViewBindings.findChildViewById<View>(rootView, R.id.art)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.art)}")
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(rootView, R.id.progressBar)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.progressBar)}")
        val container2 = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.container)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.container)}")
        val title = ViewBindings.findChildViewById<TextView>(rootView, R.id.title)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.title)}")
        // The root must be a FrameLayout, or this cast throws ClassCastException.
        miniPlayerBinding = CollapsedPlayerBinding(
            rootView as FrameLayout,
            playerControl,
            ArtBinding.bind(art),
            progressBar,
            container2,
            title
        )
        // The expanded player's views are all searched inside playerControl, not the root.
        val backButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.backButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.backButton)}")
        val menuButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.menuButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.menuButton)}")
        // overlay, coordinator, artwork, playButton, card and closeButton have no elvis check, so
        // they may be null; consumers reach them only through safe calls or nullable parameters.
        val overlay = ViewBindings.findChildViewById<View>(playerControl, R.id.overlay)
        val coordinator = ViewBindings.findChildViewById<FrameLayout>(playerControl, R.id.coordinator)
        val artwork = ViewBindings.findChildViewById<ImageView>(playerControl, R.id.artwork)
        val previousButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.previousButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.previousButton)}")
        val playButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.playButton)
        // Required by the layout but not kept in the binding
        ViewBindings.findChildViewById<TextView>(playerControl, R.id.durationText)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.durationText)}")
        ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.pauseButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.pauseButton)}")
        val castButton = ViewBindings.findChildViewById<MyMediaRoutButton>(playerControl, R.id.castButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.castButton)}")
        val shuffleButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.shuffleButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.shuffleButton)}")
        ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.forwardButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.forwardButton)}")
        ViewBindings.findChildViewById<TextView>(playerControl, R.id.songProgress)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.songProgress)}")
        val repeatButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.repeatButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.repeatButton)}")
        val seekBar = ViewBindings.findChildViewById<DefaultTimeBar>(playerControl, R.id.seekBar)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.seekBar)}")
        val nextButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.nextButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.nextButton)}")
        ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.rewindButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.rewindButton)}")
        val favoriteButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.favoriteButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.favoriteButton)}")
        val queueButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.queueButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.queueButton)}")
        val lyricsButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.lyricsButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.lyricsButton)}")
        val timerButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.timerButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.timerButton)}")
        val card = ViewBindings.findChildViewById<MaterialCardView>(playerControl, R.id.card)
        val tomatoButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.tomatoButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.tomatoButton)}")
        val shareButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.shareButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.shareButton)}")
        val pager = ViewBindings.findChildViewById<PagerRecyclerView>(playerControl, R.id.pager)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.pager)}")

        val moreButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.moreButton)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.moreButton)}")
        val closeButton = ViewBindings.findChildViewById<ImageButton>(playerControl, R.id.closeButton)
        val toolbar = ViewBindings.findChildViewById<Toolbar>(playerControl, R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.toolbar)}")
        val controlsContainer = ViewBindings.findChildViewById<LinearLayout>(playerControl, R.id.controls)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.controls)}")
        val footer = ViewBindings.findChildViewById<View>(playerControl, R.id.footer)
            ?: throw NullPointerException("Missing required view with ID: ${playerControl.resources.getResourceName(R.id.footer)}")

        // The binding names tomatoButton equalizerButton and timerButton sleepButton.
        expandedBinding = FullPlayerBinding(
            backButton,
            tomatoButton,
            overlay,
            coordinator,
            artwork,
            lyricsButton,
            closeButton,
            castButton,
            menuButton,
            moreButton,
            seekBar,
            previousButton,
            queueButton,
            shareButton,
            repeatButton,
            timerButton,
            card,
            shuffleButton,
            nextButton,
            pager,
            favoriteButton,
            playButton,
            toolbar,
            controlsContainer,
            footer
        )
        // Some optional views are carried into NowPlayingViews: footer goes in only when it is a
        // VisualizerView, otherwise null, and the two unnamed PlayerControls slots are always
        // null.
        controls = NowPlayingViews(
            expandedBinding!!.pager,
            miniPlayerBinding!!.playerControl,
            expandedBinding!!.artwork,
            expandedBinding!!.overlay,
            expandedBinding!!.container,
            expandedBinding!!.queueButton,
            miniPlayerBinding!!.container,
            miniPlayerBinding!!.title,
            expandedBinding!!.lyricsButton,
            expandedBinding!!.closeButton,
            miniPlayerBinding!!.progressBar,
            expandedBinding!!.footer as? VisualizerView,
            CardViews(
                miniPlayerBinding!!.art.nowPlayingCard,
                miniPlayerBinding!!.art.artwork,
                miniPlayerBinding!!.art.title,
                miniPlayerBinding!!.art.subTitle,
                miniPlayerBinding!!.art.controlContainer,
                miniPlayerBinding!!.art.previousButton,
                miniPlayerBinding!!.art.playButton,
                miniPlayerBinding!!.art.pauseButton,
                miniPlayerBinding!!.art.nextButton,
                miniPlayerBinding!!.art.favoriteButton,
                miniPlayerBinding!!.art.songProgress,
                expandedBinding!!.castButton
            ),
            PlayerControls(
                expandedBinding!!.repeatButton,
                expandedBinding!!.shuffleButton,
                null,
                null,
                expandedBinding!!.card,
                expandedBinding!!.seekBar,
                favorite = expandedBinding!!.favoriteButton,
                next = expandedBinding!!.nextButton
            )
        )
        // The safe call means nothing happens when the layout has no closeButton.
        if (!showLyricsButton) {
            expandedBinding!!.closeButton?.visibility = View.GONE
        }

        // Only the LineBarVisualizer footer variant gets the middle line drawn.
        if (expandedBinding!!.footer is LineBarVisualizer) {
            (expandedBinding!!.footer as LineBarVisualizer).setShowMiddleLine(true)
        }
        // navigationIcon may be null; the tint is then skipped.
        expandedBinding!!.toolbar.navigationIcon?.setTint(
            Color.WHITE
        )
        // The toolbar's navigation button gets a listener built with this fragment.
        expandedBinding!!.toolbar.setNavigationOnClickListener(
            BottomSheetCollapseListener(
                this
            )
        )
        // A no-op listener keeps taps on the player area from reaching the views below it.
        miniPlayerBinding!!.playerControl.setOnClickListener(NoOpClickListener())
        expandedBinding!!.equalizerButton.setOnClickListener(
            PlayerActionClickListener(
                this
            )
        )
        expandedBinding!!.playButton?.setOnClickListener(StyleClickListener(this))
        expandedBinding!!.shareButton.setOnClickListener(
            ShuffleClickListener(
                this
            )
        )
        expandedBinding!!.backButton.setOnClickListener(
            RepeatClickListener(
                this
            )
        )
        expandedBinding!!.previousButton.setOnClickListener(
            QueueClickListener(
                this
            )
        )
        expandedBinding!!.sleepButton.setOnClickListener(EqualizerClickListener(this))
        expandedBinding!!.moreButton.setOnClickListener(SleepTimerClickListener(this))
        expandedBinding!!.menuButton.setOnClickListener(
            NowPlayingClickListener(
                this
            )
        )
        // Artwork is shown cropped to fill its bounds rather than letterboxed.
        setArtworkScaleType(ImageView.ScaleType.CENTER_CROP)
        // Runs once here so the first frame matches the current sheet state before any settle
        // callback arrives.
        updateVisibility()
        // This is the same rootView inflated above.
        return miniPlayerBinding!!.root
    }

    /**
     * The fields are cleared after super so that views from a destroyed hierarchy are not kept
     * alive by this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        controls = null
        miniPlayerBinding = null
        expandedBinding = null
    }

    /**
     * Null whenever no view exists, so callers must handle null.
     */
    override fun getViews(): NowPlayingViews? = controls
}
