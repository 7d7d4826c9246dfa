/*
 * Builds the bottom-sheet now-playing screen from layout_player_sheet. onCreateView looks up every
 * required view, throwing a NullPointerException that names any missing id, and wraps the views in
 * two bindings: one for the outer player bar and one for the views inside the player controls.
 * From those it assembles a NowPlayingViews bundle that getViews hands out. Sheet slide callbacks
 * cross-fade the mini card and the toolbar by alpha, and the settle callback then switches their
 * visibility. Playback and queue changes only refresh the title and artist text from
 * MusicPlayer.currentSong, and all three references are non-null only between onCreateView and
 * onDestroyView.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.config.FragmentUtils.baseActivity
import app.databinding.ArtBinding
import app.databinding.NowPlayingBinding
import app.databinding.PlayerBarBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.views.VisualizerView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.garrilin.R
import com.garrilin.ui.views.MyMediaRoutButton
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import player.MusicPlayer

/**
 * Now playing fragment shown in the player bottom sheet.
 * The mini player bar fades out and the toolbar fades in as the sheet expands.
 */
class PlayerSheetFragment : BaseNowPlayingFragment() {

    /**
     * Set once per view in onCreateView and cleared in onDestroyView; getViews returns it, so it
     * is null whenever no view exists.
     */
    var viewRefs: NowPlayingViews? = null

    // ViewBindings
    var sheetBinding: PlayerBarBinding? = null
    /**
     * Wraps views found inside playerControls rather than the root; updateTrackText and
     * onSheetSlide write through it with ?. so they do nothing before the view exists or after it
     * is destroyed.
     */
    var sheetContentBinding: NowPlayingBinding? = null

    /**
     * Only the title and artist text are refreshed here; controls, artwork and progress are not
     * touched by this fragment.
     */
    override fun onPlaybackChanged() {
        updateTrackText()
    }

    /**
     * Passes the more button's id to the popup when it is shown, the same call QueueFragment
     * makes.
     */
    override fun onPopupShown(popup: BottomSheetMenuDialog) {
        popup.triggerItem(R.id.moreButton)
    }

    /**
     * The queue argument is ignored; the text comes from MusicPlayer.currentSong, so a queue
     * change only shows here if the current song changed with it.
     */
    override fun onQueueChanged(queue: ArrayList<Song>) {
        updateTrackText()
    }

    fun updateTrackText() {
        // When no song is current, the previous title and artist stay on screen rather than being
        // cleared.
        MusicPlayer.currentSong?.let { music ->
            sheetContentBinding?.titleView?.text = music.displayTitle
            sheetContentBinding?.artistView?.text = music.displayArtist
        }
    }

    /**
     * Handle bottom sheet slide events
     */
    override fun onSheetSlide(bottomSheet: View, slideOffset: Float) {
        sheetBinding?.apply {
            // Card alpha falls linearly as the sheet opens: offset 0.25 gives 0.75, 0.8 gives 0.2,
            // exactly 1 gives 0, and any offset at or below 0 or above 1 gives full opacity.
            playerBar.nowPlayingCard.alpha = when {
                slideOffset > 0f && slideOffset < 1f -> 1 - slideOffset
                slideOffset == 1f -> 0f
                else -> 1f
            }
        }

        // Toolbar alpha mirrors the card's: offset 0.25 gives 0.25 and exactly 1 gives 1, so
        // inside (0, 1) the two alphas sum to 1; offsets at or below 0 make the toolbar fully
        // transparent.
        sheetContentBinding?.toolbar?.alpha = when {
            slideOffset > 0f && slideOffset < 1f -> slideOffset
            slideOffset == 1f -> 1f
            else -> 0f
        }
    }

    /**
     * Handle bottom sheet state changes
     */
    override fun onSheetSettled(bottomSheet: View) {
        // Alpha alone leaves a transparent view in the layout and still able to take touches, so
        // visibility is set once the sheet stops moving.
        updateSheetVisibility()
    }

    /**
     * Update sheet visibility based on expanded state
     */
    fun updateSheetVisibility() {
        // The whole update, including the toolbar, is skipped when sheetBinding is null.
        sheetBinding?.apply {
            val isExpanded = isSheetExpanded
            // In the expanded state the mini card is removed with GONE; in any other state it is
            // shown, whatever its current alpha is.
            playerBar.nowPlayingCard.visibility = if (isExpanded) View.GONE else View.VISIBLE

            // Update toolbar visibility
            val activity = this@PlayerSheetFragment.baseActivity
            // A missing activity or behavior counts as STATE_HIDDEN, which is not COLLAPSED, so
            // the toolbar is shown; only the collapsed state hides it, while expanded, dragging,
            // settling and hidden all leave it VISIBLE.
            if ((activity?.bottomSheetBehavior?.state ?: BottomSheetBehavior.STATE_HIDDEN) == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetContentBinding?.toolbar?.visibility = View.GONE
            } else {
                sheetContentBinding?.toolbar?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Order matters here. Both bindings must exist before viewRefs, setupClickListeners and
     * setupVisualizer dereference them with !!, and updateSheetVisibility runs last so the first
     * frame already matches the sheet state. The inflated root must be a FrameLayout, or the cast
     * used for PlayerBarBinding throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate and bind layout
        val view = inflater.inflate(R.layout.layout_player_sheet, container, false)

        // Bottom player bar binding
        val bPlayerControls = view.findViewById<StyledPlayerControlView>(R.id.playerControls)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.playerControls)}")
        // ArtBinding.bind wraps the cover image view; like the other lookups, it fails with the
        // resource name if the id is absent.
        val bCoverImage = ArtBinding.bind(
            view.findViewById<View>(R.id.coverImage)
                ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.coverImage)}")
        )
        val bProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.progressBar)}")
        val bOverlay = view.findViewById<FrameLayout>(R.id.overlay)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.overlay)}")
        val bStatusText = view.findViewById<TextView>(R.id.statusText)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.statusText)}")

        // Wrap the player bar components
        sheetBinding = PlayerBarBinding(
            view as FrameLayout,
            bPlayerControls,
            bCoverImage,
            bProgressBar,
            bOverlay,
            bStatusText
        )

        // Player controls binding
        val cTitleView = bPlayerControls.findViewById<TextView>(R.id.titleView)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.titleView)}")
        // Optional views
        val cDivider = bPlayerControls.findViewById<View>(R.id.divider)
        // Unlike the lookups around them, divider, container and artworkView are not checked, so a
        // null result is handed to NowPlayingBinding as is.
        val cContainer = bPlayerControls.findViewById<FrameLayout>(R.id.container)
        val cArtworkView = bPlayerControls.findViewById<ImageView>(R.id.artworkView)
        // The results of this and the other unassigned lookups are discarded; they only make
        // inflation fail early when the layout lacks seekBarElapsed, equalizerButton, nextButton,
        // durationView or timerButton.
        bPlayerControls.findViewById<TextView>(R.id.seekBarElapsed)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.seekBarElapsed)}")
        bPlayerControls.findViewById<ImageButton>(R.id.equalizerButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.equalizerButton)}")
        // A required cast button; CardViews below takes its last entry, castButton, from
        // sheetContentBinding rather than from playerBar.
        val cCastButton = bPlayerControls.findViewById<MyMediaRoutButton>(R.id.designatedCastButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.designatedCastButton)}")
        val cPreviousButton = bPlayerControls.findViewById<ImageButton>(R.id.previousButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.previousButton)}")
        bPlayerControls.findViewById<ImageButton>(R.id.nextButton)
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
        val cCard = bPlayerControls.findViewById<MaterialCardView>(R.id.card)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.card)}")
        val cPager = bPlayerControls.findViewById<PagerRecyclerView>(R.id.pager)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.pager)}")
        val cMoreButton = bPlayerControls.findViewById<ImageButton>(R.id.moreButton)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.moreButton)}")
        val cArtistView = bPlayerControls.findViewById<TextView>(R.id.artistText)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.artistText)}")
        val cToolbar = bPlayerControls.findViewById<Toolbar>(R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.toolbar)}")
        val cFooter = bPlayerControls.findViewById<View>(R.id.footer)
            ?: throw NullPointerException("Missing required view with ID: ${bPlayerControls.resources.getResourceName(R.id.footer)}")

        // Wrap the player controls components
        sheetContentBinding =
            NowPlayingBinding(cArtistView,cDivider,cContainer,cArtworkView,cCastButton,cLyricsButton,cMoreButton,cSeekBar,cPlayButton,cPreviousButton,cPlayerQueueButton,cRepeatButton,cCard,cPager,cShuffleButton,cTitleView,cToolbar,cFooter)

        // Create view references
        viewRefs = NowPlayingViews(
            pager = sheetContentBinding!!.pager,
            playerControls = sheetBinding!!.playerControls,
            coverImage = sheetContentBinding!!.artwork,
            divider = sheetContentBinding!!.divider,
            container = sheetContentBinding!!.container,
            playerQueueButton = sheetContentBinding!!.queueButton,
            overlay = sheetBinding!!.overlay,
            statusText = sheetBinding!!.statusText,
            lyricsButton = sheetContentBinding!!.lyricsButton,
            moreButton = sheetContentBinding!!.moreButton,
            progressBar = sheetBinding!!.progressBar,
            footer = sheetContentBinding!!.footer as? VisualizerView,
            cardViews = CardViews(
                sheetBinding!!.playerBar.nowPlayingCard,
                sheetBinding!!.playerBar.artwork,
                sheetBinding!!.playerBar.title,
                sheetBinding!!.playerBar.subTitle,
                sheetBinding!!.playerBar.controlContainer,
                sheetBinding!!.playerBar.previousButton,
                sheetBinding!!.playerBar.playButton,
                sheetBinding!!.playerBar.pauseButton,
                sheetBinding!!.playerBar.nextButton,
                sheetBinding!!.playerBar.favoriteButton,
                sheetBinding!!.playerBar.songProgress,
                sheetContentBinding!!.castButton
            ),
            playerControlsColumn = PlayerControls(
                sheetContentBinding!!.repeatButton,
                sheetContentBinding!!.shuffleButton,
                sheetContentBinding!!.playButton,
                sheetContentBinding!!.previousButton,
                sheetContentBinding!!.card,
                sheetContentBinding!!.seekBar
            )
        )

        // Set up click handlers
        setupClickListeners()

        // Set up visualizer
        setupVisualizer()

        // Hide the more button when showLyricsButton is off
        if (!showLyricsButton) {
            sheetContentBinding!!.moreButton.visibility = View.GONE
        }

        // Update UI visibility
        updateSheetVisibility()

        // The returned view comes from sheetBinding, which was built around the inflated root; the
        // fragment keeps no separate reference to that root.
        return sheetBinding!!.container
    }

    /**
     * Drops every view reference after the base cleanup. Afterwards getViews returns null and the
     * ?.-guarded slide, settle and track updates become no-ops, while the !!-based setup helpers
     * must not be called.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewRefs = null
        sheetBinding = null
        sheetContentBinding = null
    }

    /**
     * Null before onCreateView and after onDestroyView, so callers must handle a missing view set.
     */
    override fun getViews(): NowPlayingViews? {
        return viewRefs
    }

    /**
     * Does nothing in this fragment.
     */
    override fun hideLyrics() {
    }

    /**
     * Set up toolbar navigation and click listeners
     */
    private fun setupClickListeners() {

        // Toolbar navigation
        sheetContentBinding!!.toolbar.navigationIcon?.setTint(Color.WHITE)
        // The tint above is skipped when the toolbar has no navigation icon; navigation clicks go
        // to a BottomSheetExpandListener created with this fragment.
        sheetContentBinding!!.toolbar.setNavigationOnClickListener(BottomSheetExpandListener(this))
        // Setting any click listener also makes playerControls clickable, so taps on its empty
        // areas are consumed there instead of reaching views behind it.
        sheetBinding!!.playerControls.setOnClickListener(NoOpClickListener())
    }

    /**
     * Configure the visualizer
     */
    private fun setupVisualizer() {
        // Get the visualizer view and configure it
        (sheetContentBinding!!.footer as? LineBarVisualizer)?.apply {
            // Only applied when the footer is a LineBarVisualizer; other footer types skip it, and
            // viewRefs gets a null footer when the view is not a VisualizerView.
            setShowMiddleLine(true)
        }

        // Set artwork scale type
        setArtworkScaleType(ImageView.ScaleType.CENTER_CROP)
    }
}
