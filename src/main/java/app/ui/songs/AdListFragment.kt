/*
 * Abstract list fragment that wraps a subclass's content adapter in an AppLovin
 * MaxRecyclerAdapter, which inserts native ads at a repeating interval. Subclasses call
 * setupLayoutManager and applyContentAdapter once the view exists. applyContentAdapter picks the
 * interval from a stored preference and the screen class, installs the ad-placing adapter, and
 * calls loadAdsIfNeeded, which requests ads at most once per view until onDestroyView resets
 * adsRequested. Scroll positions are mapped back to content positions before onPositionChanged,
 * and grid span lookups give ads the full row. A local broadcast receiver registered in
 * onViewCreated can swap the ad adapter back to the plain content adapter.
 */
package app.ui.songs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.config.FragmentUtils.baseActivity
import app.config.FragmentUtils.isActivityDetached
import app.config.FragmentUtils.isAttached
import app.databinding.FragmentListBinding
import app.lists.HiddenEmptyViewFragment
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.unregisterLocalReceiver
import app.recyclerview.LastItemScrollListener
import app.util.AppUtil
import app.util.SettingsStore
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter
import com.garrilin.ui.views.recyclerview.BaseRecyclerView
import player.PlayerCallbacks

private const val DEFAULT_ADS_EVERY_X_ITEM = 25
private const val TABLET_ADS_EVERY_X_ITEM = 30
private const val SMALL_AD_ITEM_EVERY_X_ITEM = 15
private const val BIG_AD_ITEM_EVERY_X_ITEM = 20

abstract class AdListFragment : BaseFragment(), PlayerCallbacks {
	var adBinding: FragmentListBinding? = null
	var contentAdapter: RecyclerView.Adapter<*>? = null
	var adPlacerAdapter: MaxRecyclerAdapter? = null
	var adsRequested = false
	/**
	 * Every other method reaches views through adBinding, which is null before this runs and again
	 * after onDestroyView.
	 */
	final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_list, container, false)
		adBinding = FragmentListBinding.bind(view)
		return adBinding?.root
	}

	/**
	 * The ad adapter is destroyed and adsRequested cleared so a recreated view can request ads
	 * again; the receiver and activity listener removed here are the ones onViewCreated adds.
	 */
	override fun onDestroyView() {
		adPlacerAdapter?.destroy()
		adPlacerAdapter = null
		adsRequested = false
		contentAdapter = null
		context?.unregisterLocalReceiver(upgradeReceiver)
		baseActivity?.listeners?.remove(this)
		this.adBinding = null
		super.onDestroyView()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.menu_action) onMenuAction()
		return super.onOptionsItemSelected(item)
	}

	open fun onMenuAction() {}
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setHasOptionsMenu(true)
		if (shouldShowEmptyView()) {
			adBinding!!.recyclerView.setEmptyView(adBinding!!.dualBinding.rootLayout)
		}
		adBinding!!.recyclerView.addOnScrollListener(object : LastItemScrollListener() {
			override fun onLastVisibleItemChanged(position: Int) {
				var recyclerPosition = position
				// The listener reports adapter positions that count inserted ads, so they are
				// mapped back to content positions; a result of NO_POSITION is not forwarded to
				// onPositionChanged.
				if (adPlacerAdapter?.adPlacer != null)
					recyclerPosition = adPlacerAdapter!!.adPlacer.getOriginalPosition(recyclerPosition)
				if (recyclerPosition != RecyclerView.NO_POSITION) this@AdListFragment.onPositionChanged(recyclerPosition)
			}
		})
		baseActivity?.let {
			// The contains check keeps the fragment from being added twice when its view is
			// recreated while the activity lives.
			if (!it.listeners.contains(this@AdListFragment)) it.listeners.add(this@AdListFragment)
		}
		adBinding!!.swipeRefresh.isEnabled = false
		adBinding!!.swipeRefresh.setOnRefreshListener(GoogleSignInCallback(this))
		adBinding!!.bottomPanel.visibility = getDefaultVisibility()
		// A missing preference or a null store counts as true, giving standard padding; only an
		// explicit false gives the small padding.
		if (SettingsStore.preferences?.getBoolean("show_bottom_navigation_in_main_screen", true) ?: true) {
			this.setBottomPadding(resources.getDimensionPixelSize(R.dimen.padding_standard))
		} else {
			this.setBottomPadding(resources.getDimensionPixelSize(R.dimen.padding_small))
		}
		val filter = IntentFilter().apply {
			addAction("com.garrilin.broadcast.app_upgrade_status")
		}
		context?.registerLocalReceiver(upgradeReceiver, filter)
	}

	val upgradeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			// This acts only when isActivityDetached is true and an ad adapter exists. The
			// RecyclerView drops the ad adapter before that adapter is destroyed, and the
			// still-held contentAdapter is put back.
			if (intent != null && intent.action == "com.garrilin.broadcast.app_upgrade_status" && isActivityDetached && adPlacerAdapter != null) {
				// destroy current adPlacerAdapter
				setRecyclerAdapter(null)
				adPlacerAdapter?.destroy()
				adPlacerAdapter = null
				// restore old adapter
				setRecyclerAdapter(contentAdapter)
			}
		}
	}

	fun setBottomPadding(padding: Int) {
		recyclerView?.setPadding(0, 0, 0, padding)
	}

	/**
	 * This is null after onDestroyView, so setRecyclerAdapter and setBottomPadding do nothing
	 * then.
	 */
	val recyclerView: BaseRecyclerView?
		get() {
			return if (adBinding != null) adBinding!!.recyclerView else null
		}

	fun setRecyclerAdapter(adapter: RecyclerView.Adapter<*>?) {
		recyclerView?.apply {
			this.adapter = adapter
		}
	}

	fun setupLayoutManager(forGrid: Boolean, disableGrid: Boolean) {
		recyclerView?.apply {
			val layoutManager: RecyclerView.LayoutManager
			if (forGrid) {
				// calculate span count for view
				var spanCount = 2
				// A numeric preference wins outright. Otherwise the span is the screen width in dp
				// divided by 175, with a floor of 2. For example, 1600 px at density 2 is 800 dp,
				// which gives 4 columns; 411 dp gives 2, so the span stays 2.
				val spanCountValue = SettingsStore.preferences?.getString("grid_mode_span_count", null)
				val defaultSpanCount = spanCountValue?.toIntOrNull()
				if (defaultSpanCount != null) {
					spanCount = defaultSpanCount
				} else {
					val widthDp = (AppUtil.screenWidth / Resources.getSystem().displayMetrics.density).toInt()
					val approxSize = (widthDp / 175f).toInt()
					if (spanCount < approxSize) {
						spanCount = approxSize
					}
				}
				layoutManager = GridLayoutManager(this@AdListFragment.context, spanCount).apply {
					createSpanSizeLookup(spanCount)?.let { spanSizeLookup = it }
				}
			} else if (AppUtil.isLargeTablet() && !disableGrid) {
				val spanCount = 2
				layoutManager = GridLayoutManager(this@AdListFragment.context, spanCount).apply {
					createSpanSizeLookup(spanCount)?.let { spanSizeLookup = it }
				}
			} else {
				layoutManager = LinearLayoutManager(requireContext())
			}
			this.layoutManager = layoutManager
		}
	}

	/**
	 * Ad positions span the whole row so a native ad is not squeezed into one cell. Without an ad
	 * adapter, every item spans 1.
	 */
	open fun createSpanSizeLookup(spanCount: Int): GridLayoutManager.SpanSizeLookup? {
		return object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(pos: Int): Int {

				val isAd = adPlacerAdapter?.run {
					adPlacer?.run {
						isAdPosition(pos)
					}
				} ?: false
				return when (isAd) {
					true -> {
						spanCount
					}
					else -> 1
				}
			}
		}
	}

	/**
	 * contentAdapter is always stored so refreshAdapter and upgradeReceiver can fall back to it.
	 * Ads are wrapped in only while the fragment is attached and the subclass supplies adUnitId.
	 */
	fun applyContentAdapter(adapter: RecyclerView.Adapter<*>?) {
		contentAdapter = adapter
		if (adapter != null) {
			if (isAttached && adUnitId != null) {
				val adSettings = MaxAdPlacerSettings(adUnitId!!)
				// calculate ads every x item
				val listItemSizeValue = SettingsStore.preferences?.getString("listing_item_size", "0")
				// A missing, non-numeric or zero value becomes 2 on medium screens and 1
				// elsewhere; only 2 selects the tighter intervals below.
				var adsEveryXItemValue = listItemSizeValue?.toIntOrNull() ?: 0
				if (adsEveryXItemValue == 0) {
					adsEveryXItemValue = if (AppUtil.isMediumScreen()) {
						2
					} else {
						1
					}
				}
				val bigAdEveryItem = adsEveryXItemValue == 2
				val adsEveryXItem: Int
				// For example, a phone that is neither a large tablet nor a medium screen gets 15
				// with value 2 and 20 otherwise; medium screens get 20 or 25, and large tablets 25
				// or 30.
				if (AppUtil.isLargeTablet()) {
					adsEveryXItem = if (bigAdEveryItem) {
						DEFAULT_ADS_EVERY_X_ITEM
					} else TABLET_ADS_EVERY_X_ITEM
				} else if (AppUtil.isMediumScreen()) {
					adsEveryXItem = if (bigAdEveryItem) {
						BIG_AD_ITEM_EVERY_X_ITEM
					} else DEFAULT_ADS_EVERY_X_ITEM
				} else {
					adsEveryXItem = if (bigAdEveryItem) {
						SMALL_AD_ITEM_EVERY_X_ITEM
					} else BIG_AD_ITEM_EVERY_X_ITEM
				}
				adSettings.repeatingInterval = adsEveryXItem

				adPlacerAdapter = MaxRecyclerAdapter(adSettings, adapter, requireActivity())
				adPlacerAdapter!!.adPlacer.run {
					// Have the ad height be determined by the loaded native ad.
					setAdSize(-1, -2)

					// The binder's view ids must exist in native_ad_view for the ad fields to be
					// filled.
					setNativeAdViewBinder(
						MaxNativeAdViewBinder.Builder(R.layout.native_ad_view)
							.setTitleTextViewId(R.id.title_view)
							.setBodyTextViewId(R.id.body_view)
							.setAdvertiserTextViewId(R.id.advertiser_view)
							.setIconImageViewId(R.id.icon_view)
							.setOptionsContentViewGroupId(R.id.ad_options_view)
							.setCallToActionButtonId(R.id.call_to_action_view)
							.build()
					)
				}
				setRecyclerAdapter(adPlacerAdapter)
				// load ads
				loadAdsIfNeeded()
			} else {
				setRecyclerAdapter(adapter)
			}
		} else {
			setRecyclerAdapter(null)
		}
	}

	/**
	 * Setting null first makes the RecyclerView drop and rebind all its views, even when the same
	 * adapter goes back in; the ad adapter is used only while attached.
	 */
	fun refreshAdapter() {
		setRecyclerAdapter(null)
		setRecyclerAdapter(if (adPlacerAdapter != null && isAttached) adPlacerAdapter else contentAdapter)
	}

	fun enableRefresh() {
		adBinding?.run {
			this.swipeRefresh.isEnabled = true
		}
	}

	open fun getDefaultVisibility() = View.GONE
	override fun onStatusUpdate(status: String?, mediaId: String?) {}
	override fun onRelease() {}
	override fun onSongSelected(songId: String?) {}
	override fun onPlayerStateChanged() {}
	override fun onFragmentRefresh() {
		// AdSdkInitCallback calls this after the SDK is ready, so ads skipped before
		// initialization get loaded here.
		if (adPlacerAdapter != null) loadAdsIfNeeded()
	}

	/**
	 * adsRequested is set only when an ad adapter exists. A call made before applyContentAdapter
	 * leaves it false, so a later call can still load.
	 */
	fun loadAdsIfNeeded() {
		if (adBinding == null) return
		val baseActivity = this.baseActivity
		if ((baseActivity?.adsEnabled ?: false) && !adsRequested && !isActivityDetached) {
			adPlacerAdapter?.run {
				adsRequested = true
				loadAds()
			}
		}
	}

	open fun shouldShowEmptyView(): Boolean {
		// Subclasses that implement HiddenEmptyViewFragment get no empty view.
		return this !is HiddenEmptyViewFragment
	}

	open fun onPositionChanged(position: Int) {}

	/**
	 * The null default keeps ads off; subclasses override this to turn them on.
	 */
	open val adUnitId: String?
		get() = null
}
