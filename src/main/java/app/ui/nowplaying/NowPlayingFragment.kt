/*
 * Drives the full now-playing screen: it wires a player layout, mini player controls and a
 * horizontal or vertical queue artwork strip into the views the base fragment works with, and
 * manages a banner ad in the right panel. onCreateView builds the bindings and ad view; the base
 * class callbacks then refresh the queue strip and ad visibility. Ad state lives in two flags that
 * loadAdIfNeeded, updateAdVisibility and the ad listener share. onDestroyView clears every view
 * reference and flag so a recreated view starts from scratch.
 */
package app.ui.nowplaying

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.adapter.AlbumArtAdapter
import app.callbacks.ShutdownTask
import app.config.FragmentUtils.baseActivity
import app.config.FragmentUtils.isActivityDetached
import app.databinding.ArtBinding
import app.databinding.MiniPlayerBinding
import app.databinding.PlayerScreenBinding
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.util.AppUtil
import app.util.SettingsStore
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.garrilin.ui.views.visualizer.SquareBarVisualizer
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView

class NowPlayingFragment: BaseNowPlayingFragment() {

	/**
	 * These three are non-null only between onCreateView and onDestroyView.
	 */
	private var binding: PlayerScreenBinding? = null
	private var controlsBinding: MiniPlayerBinding? = null
	private var controls: NowPlayingViews? = null
	/** The strip of the queue's artworks inside the controls. */
	private var queueList: RecyclerView? = null

    /**
     * Feeds the queue strip; it is separate from the inherited adapter whose scaleType controls
     * artwork display.
     */
    private val adapter2 = AlbumArtAdapter()
	private var adView: MaxAdView? = null
	/**
	 * adLoaded is set by the listener and gates visibility; adLoading blocks a second loadAd and
	 * is cleared only on load failure or view destruction.
	 */
	private var adLoaded = false
	private var adLoading = false
	private val adListener = AdListener()

	override fun onAppUpgradeStatusChanged() {
		updateCastButtonVisibility()
		// remove ad view if user upgrades to premium
		if (isActivityDetached) {
			// Inside run the receiver is the ad view itself; the property is nulled before
			// rightPanel is emptied.
			adView?.run {
				visibility = View.GONE
				adView?.destroy()
				adView = null
				binding?.rightPanel?.removeAllViews()
			}
		}
	}

	/**
	 * Ad visibility depends on the sheet state, so it is recomputed whenever the sheet settles and
	 * when the player resets.
	 */
	override fun onSheetSettled(view: View) {
		updateAdVisibility()
	}

	override fun onPlayerReset() {
		updateAdVisibility()
	}

	/**
	 * CENTER_CROP always hides the cover image; otherwise it is shown only while the sheet is
	 * expanded, and left unchanged when collapsed.
	 */
	override fun showArtwork() {
		if (adapter.scaleType == ImageView.ScaleType.CENTER_CROP)
			binding?.coverImage?.visibility = View.GONE
		else if (isSheetExpanded) {
			binding?.coverImage?.visibility = View.VISIBLE
		}
	}

	/**
	 * Loads only when a binding exists, ads are enabled (a missing activity counts as disabled),
	 * no ad is loaded or loading, and isActivityDetached is false; with no ad view nothing happens
	 * and adLoading stays false.
	 */
	private fun loadAdIfNeeded() {
		if (binding != null) {
			val baseActivity = baseActivity
			val adsEnabled = baseActivity?.adsEnabled ?: false
			if (adsEnabled && !adLoaded && !adLoading && !isActivityDetached) {
				adView?.apply {
					// Set before loadAd so a repeated call arriving during the request is skipped.
					adLoading = true
					loadAd()
				}
			}
		}

	}

	fun updateAdVisibility() {
		adView?.apply {
			val baseActivity = this@NowPlayingFragment.baseActivity
			val behavior = baseActivity?.bottomSheetBehavior
			var adVisible: Boolean
			// A missing behavior is treated as STATE_HIDDEN, which is not collapsed, so the checks
			// below still run.
			val collapsed = behavior?.state ?: BottomSheetBehavior.STATE_HIDDEN
			if (collapsed == BottomSheetBehavior.STATE_COLLAPSED) {
				visibility = View.GONE
				stopAutoRefresh()
				return
			}
			// Example: sheet expanded, queue hidden, ad loaded gives VISIBLE with auto refresh; if
			// the ad is not loaded yet the view stays GONE and refresh stops.
			adVisible = !isQueueVisible()
			adVisible = adVisible && adLoaded
			if (adVisible) {
				visibility = View.VISIBLE
				startAutoRefresh()
			} else {
				visibility = View.GONE
				stopAutoRefresh()
			}
		}
	}

	/**
	 * Retries a load on refresh, but only once onCreateView has created the ad view.
	 */
	override fun onFragmentRefresh() {
		if (adView != null) {
			this.loadAdIfNeeded()
		}
	}

	override fun getViews(): NowPlayingViews? {
		return controls
	}

	override fun hideLyrics() {
	}

	override fun onPlaybackChanged() {
        adapter2.notifyDataSetChanged()
	}

    /**
     * The scroll is posted so it runs after the current UI message; the !! is evaluated only when
     * the safe call found queueList non-null.
     */
    override fun onQueueChanged(newQueue: ArrayList<Song>) {
        adapter2.items = newQueue
        adapter2.notifyDataSetChanged()
        queueList?.post(
            ScrollToPositionRunnable(
                queueList!!
            )
        )
	}

	override fun onPopupShown(popup: BottomSheetMenuDialog) {
		popup.triggerItem(R.id.action_lyrics)
	}

	/**
	 * Fails at once with the resource name instead of passing a null binding field on; T is not
	 * checked against the real view class.
	 */
	private fun <T : View> View.findRequired(id: Int): T = findViewById(id)
		?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflated without attaching; the root must be a FrameLayout or the cast below throws.
		val root = inflater.inflate(R.layout.fragment_now_playing, container, false)
		binding = PlayerScreenBinding(
			root as android.widget.FrameLayout,
			root.findRequired<android.widget.FrameLayout>(R.id.rightPanel),
			root.findRequired<ImageView>(R.id.coverImage),
			root.findRequired<StyledPlayerControlView>(R.id.playerControls),
			ArtBinding.bind(root.findRequired<View>(R.id.playerBar)),
			root.findRequired<android.widget.ProgressBar>(R.id.progressBar),
			root.findRequired<android.widget.FrameLayout>(R.id.overlay),
			root.findRequired<android.widget.TextView>(R.id.statusText),
			root.findRequired<PagerRecyclerView>(R.id.recyclerView),
			root.findRequired<SquareBarVisualizer>(R.id.visualizer)
		)
		// The mini player controls are looked up inside playerControls, so those IDs must exist in
		// its layout.
		val playerControls = binding!!.playerControls
		controlsBinding = MiniPlayerBinding(
			playerControls.findRequired<android.widget.ImageButton>(R.id.previousButton),
			playerControls.findRequired<android.widget.ImageButton>(R.id.playPauseButton),
			playerControls.findRequired<DefaultTimeBar>(R.id.seekBar),
			playerControls.findRequired<android.widget.ImageButton>(R.id.nextButton),
			playerControls.findRequired<android.widget.ImageButton>(R.id.repeatButton),
			playerControls.findRequired<android.widget.ImageButton>(R.id.shuffleButton),
			playerControls.findRequired<MaterialCardView>(R.id.card),
			playerControls.findRequired<android.widget.ImageButton>(R.id.closeButton)
		)
		// This aggregate is what getViews hands to the base fragment.
		controls = NowPlayingViews(
			binding!!.recyclerView,
			binding!!.playerControls,
			binding!!.coverImage,
			divider = null,
			container = null,
			playerQueueButton = null,
			binding!!.overlay,
			binding!!.statusText,
			lyricsButton = null,
			moreButton = null,
			binding!!.progressBar,
			binding!!.visualizer,
			cardViews = CardViews(
				binding!!.playerBar.nowPlayingCard,
				binding!!.playerBar.artwork,
				binding!!.playerBar.title,
				binding!!.playerBar.subTitle,
				binding!!.playerBar.controlContainer,
				binding!!.playerBar.previousButton,
				binding!!.playerBar.playButton,
				binding!!.playerBar.pauseButton,
				binding!!.playerBar.nextButton,
				binding!!.playerBar.favoriteButton,
				binding!!.playerBar.songProgress,
				binding!!.playerBar.mediaRouteButton
			),
			PlayerControls(
				controlsBinding!!.repeatButton,
				controlsBinding!!.shuffleButton,
				controlsBinding!!.playPauseButton,
				controlsBinding!!.previousButton,
				controlsBinding!!.card,
				controlsBinding!!.progressBar,
				next = controlsBinding!!.nextButton
			)
		)
		// set scale type
		setArtworkScaleType(if (SettingsStore.preferences?.getBoolean("now_playing_album_art_fullscreen", true) ?: true) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER)
		// The close button toggles the artwork mode through FullscreenToggleListener.
		controlsBinding!!.closeButton.setOnClickListener(FullscreenToggleListener(this))
		queueList = playerControls.findRequired<RecyclerView>(R.id.queueRecyclerView)
        queueList?.adapter = adapter2
        val isLandscape = AppUtil.isLandscape
        // Vertical strip in landscape, horizontal otherwise, never reversed.
        queueList?.layoutManager =
            LinearLayoutManager(requireContext(),
                if (isLandscape) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
                false)
		// Read after setArtworkScaleType: with the preference at its default true the scale is
		// CENTER_CROP and the close icon is used; false gives FIT_CENTER and open_in_full.
		if (adapter.scaleType == ImageView.ScaleType.CENTER_CROP) {
			controlsBinding!!.closeButton.setImageResource(R.drawable.close)
		} else {
			controlsBinding!!.closeButton.setImageResource(R.drawable.open_in_full)
		}
		// only set up the ad view if we have a binding and the user is not premium
		if (binding != null && !isActivityDetached) {
			// A freshly created ad view holds no ad yet.
			adLoaded = false
			// A full-width banner of banner_height, bottom aligned on black, reporting to the
			// shared adListener.
			adView = MaxAdView(getString(R.string.banner_ad), requireContext()).apply {
				layoutParams = LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					this@NowPlayingFragment.resources.getDimensionPixelSize(R.dimen.banner_height))
					.apply {
						gravity = Gravity.BOTTOM
					}
				setBackgroundColor(Color.BLACK)
				setListener(adListener)
			}
			// Clearing first keeps a single ad view in the panel when the view is recreated.
			binding?.rightPanel?.removeAllViews()
			binding?.rightPanel?.addView(adView!!)
			loadAdIfNeeded()
			// update ad visibility
			updateAdVisibility()
		}
		return binding?.leftPanel
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Applies the cover visibility rule once the view exists.
		showArtwork()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Both flags are reset so the next created view can load an ad again.
		adLoaded = false
		adLoading = false
		adView?.destroy()
		adView = null
		controls = null
		queueList = null
		binding = null
		controlsBinding = null
	}

	/**
	 * An inner class so its callbacks can update the fragment's ad flags; visibility changes are
	 * run through runOnUiThread and skipped when no activity is attached.
	 */
	inner class AdListener : MaxAdViewAdListener {
		override fun onAdExpanded(ad: MaxAd) {}
		override fun onAdCollapsed(ad: MaxAd) {}
		override fun onAdLoaded(ad: MaxAd) {
			adLoaded = true
			activity?.run {
				runOnUiThread {
					updateAdVisibility()
				}
			}
		}
		override fun onAdDisplayed(ad: MaxAd) {}
		override fun onAdHidden(ad: MaxAd) {}
		/**
		 * A display failure clears adLoaded, which makes updateAdVisibility hide the banner.
		 */
		override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
			adLoaded = false
			activity?.run {
				runOnUiThread {
					updateAdVisibility()
				}
			}
		}

		/**
		 * Clearing both flags allows a later refresh to retry, then ShutdownTask with argument 1
		 * runs on the UI thread.
		 */
		override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
			adLoaded = false
			adLoading = false
			activity?.run {
				runOnUiThread(ShutdownTask(this@NowPlayingFragment, 1))
			}
		}
		override fun onAdClicked(ad: MaxAd) {}
	}

}
