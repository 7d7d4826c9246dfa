/*
 * Builds the compact now-playing style. onCreateView inflates its layout, finds each view it needs
 * and packs them into a NowPlayingViews. BaseNowPlayingFragment reads that object through getViews
 * to wire the controls, the pager and the visualizer. As the bottom sheet moves, the base class
 * calls onSheetSlide and onSheetSettled, and this style fades or hides the mini card in response.
 * The view references live from onCreateView until the base class's onDestroyView has finished
 * with them.
 */
package app.ui.nowplaying

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import app.databinding.ArtBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.views.VisualizerView
import com.garrilin.R
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView

/**
 * Style 4: the mini card over a compact player (artwork pager, one row of controls and the seek
 * bar), without toolbar or queue list.
 */
class CompactPlayerFragment : BaseNowPlayingFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The base onViewCreated calls
     * requireViews, so this must be set before onCreateView returns.
     */
    private var viewRefs: NowPlayingViews? = null

    override fun getViews(): NowPlayingViews? = viewRefs

    override fun onPlaybackChanged() {}

    override fun onQueueChanged(queue: ArrayList<Song>) {}

    override fun onPopupShown(popup: BottomSheetMenuDialog) {
        popup.triggerItem(R.id.moreButton)
    }

    override fun hideLyrics() {}

    /**
     * Worked numbers: an offset of 0.25 gives alpha 0.75, an offset of 1 or more gives 0, and zero
     * or negative offsets keep the card fully opaque.
     */
    override fun onSheetSlide(bottomSheet: View, slideOffset: Float) {
        // The card fades out as the sheet opens.
        viewRefs?.cardViews?.root?.alpha = if (slideOffset > 0f) 1 - slideOffset.coerceAtMost(1f) else 1f
    }

    override fun onSheetSettled(bottomSheet: View) {
        viewRefs?.cardViews?.root?.visibility = if (isSheetExpanded) View.GONE else View.VISIBLE
    }

    /**
     * Throws with the resource name at inflation time instead of leaving a null for later; the
     * view type comes from the call site.
     */
    private fun <T : View> View.findRequired(id: Int): T = findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_compact_player, container, false)
        val playerControls = view.findRequired<StyledPlayerControlView>(R.id.playerControls)
        val card = ArtBinding.bind(view.findRequired(R.id.coverImage))
        val moreButton = playerControls.findRequired<ImageButton>(R.id.moreButton)
        // Only coverImage uses plain findViewById, so a layout without artworkView leaves it null,
        // and updateAccentColor in the base class then returns without taking a colour.
        viewRefs = NowPlayingViews(
            pager = playerControls.findRequired<PagerRecyclerView>(R.id.pager),
            playerControls = playerControls,
            coverImage = playerControls.findViewById<ImageView>(R.id.artworkView),
            divider = null,
            container = null,
            playerQueueButton = playerControls.findRequired(R.id.playerQueueButton),
            overlay = null,
            statusText = null,
            lyricsButton = null,
            moreButton = moreButton,
            progressBar = view.findRequired<ProgressBar>(R.id.progressBar),
            footer = playerControls.findRequired<View>(R.id.footer) as? VisualizerView,
            cardViews = CardViews(
                card.nowPlayingCard,
                card.artwork,
                card.title,
                card.subTitle,
                card.controlContainer,
                card.previousButton,
                card.playButton,
                card.pauseButton,
                card.nextButton,
                card.favoriteButton,
                card.songProgress,
                card.mediaRouteButton
            ),
            playerControlsColumn = PlayerControls(
                playerControls.findRequired(R.id.repeatButton),
                playerControls.findRequired(R.id.shuffleButton),
                playerControls.findRequired(R.id.playButton),
                playerControls.findRequired(R.id.previousButton),
                null,
                playerControls.findRequired<DefaultTimeBar>(R.id.seekBar),
                next = playerControls.findRequired(R.id.nextButton)
            )
        )
        // The base class still wires this button; it is only hidden when the show_lyrics_button
        // argument is false or absent.
        if (!showLyricsButton) moreButton.visibility = View.GONE
        setArtworkScaleType(ImageView.ScaleType.CENTER_CROP)
        return view
    }

    override fun onDestroyView() {
        // super runs first because the base onDestroyView reaches the footer through getViews to
        // release the visualizer; clearing viewRefs earlier would skip that release.
        super.onDestroyView()
        viewRefs = null
    }
}
