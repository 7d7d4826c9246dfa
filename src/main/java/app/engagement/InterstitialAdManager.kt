/*
 * Loads an AppLovin MAX interstitial for an activity and shows it only when every check in
 * tryShowAd passes, pausing music playback when it does. The manager observes the activity's
 * lifecycle to know whether it is in the foreground. tryShowAd runs again on each resume and on
 * each successful load, so a request made through showWhenReady waits until the app is visible and
 * an ad is ready. The play count and last display time live in the companion object and are shared
 * by all instances. A failed load posts a RetryLoadRunnable on a main-thread Handler with a
 * growing delay.
 */
package app.engagement

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.menu.dispatch.formatDate
import app.menu.dispatch.isSupported
import app.repository.PlayedCountJob
import app.ui.songs.BaseActivity
import app.util.Logger2
import app.util.SettingsStore
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import kotlinx.coroutines.launch
import player.MusicPlayer
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class InterstitialAdManager(
    private val activity: BaseActivity
) : MaxAdListener, DefaultLifecycleObserver {
    private val handler = Handler(Looper.getMainLooper())
    var interstitialAd: MaxInterstitialAd? = null
    /**
     * Kept as a Double because it feeds pow and min directly.
     */
    private var retryAttempt = 0.0
    private var isInBackground = false
    /**
     * Callers set this to ask for an ad; tryShowAd clears it once an ad is shown.
     */
    @JvmField var showWhenReady = false
    var disabled = false

    init {
        try {
            activity.lifecycle.addObserver(this)
            // The count is shared across instances, so only the first manager queries it; while it
            // is still 0, each new manager queries again. The query runs in lifecycleScope, so it
            // is cancelled with the activity.
            if (!disabled && totalPlayCount == 0L) {
                activity.lifecycleScope.launch {
                    try {
                        totalPlayCount = PlayedCountJob().run()
                    } catch (ex: Exception) {
                        Logger2.logError(TAG, ex)
                    }
                }
            }
            if (!disabled) {
                interstitialAd = MaxInterstitialAd(
                    activity.getString(R.string.ad_interstitial)
                ).also { ad ->
                    ad.setListener(this)
                    ad.loadAd()
                }
            }
        } catch (ex: Exception) {
            try {
                // Cancellation is not reported; other construction failures go to Crashlytics and
                // leave interstitialAd possibly null.
                if (ex !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {
        isInBackground = false
        tryShowAd()
    }

    override fun onPause(owner: LifecycleOwner) {
        isInBackground = true
    }

    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    /**
     * Returns true only when an ad was actually shown; each failed check logs why and returns
     * false.
     */
    fun tryShowAd(): Boolean {
        if (disabled || interstitialAd == null) {
            return false
        }

        if (!showWhenReady) {
            Logger2.debug(TAG, "showWhenReady = false")
            return false
        }

        if (isInBackground) {
            Logger2.debug(TAG, "isActivityInBackground = true")
            return false
        }

        // Until PlayedCountJob has finished, totalPlayCount is 0, so this check fails.
        if (totalPlayCount < 75L) {
            Logger2.debug(TAG, "totalPlayCount = $totalPlayCount")
            return false
        }

        if (isSupported(activity)) {
            Logger2.debug(TAG, "isProVersion = true")
            return false
        }

        // Defaults to true when preferences are unavailable. Ads are therefore held back until
        // ReviewDoneListener has stored false.
        val askForRating = SettingsStore.preferences
            ?.getBoolean("ask_for_in_app_review", true) ?: true
            
        if (askForRating) {
            Logger2.debug(TAG, "askForInAppReview = true")
            return false
        }

        if (interstitialAd?.isReady == false) {
            Logger2.debug(TAG, "interstitialAd.isReady = false")
            return false
        }

        // For example, an ad shown at 10:00 allows the next one from 10:20. A lastDisplayTimeMs of
        // 0 means no ad has been shown yet, so there is no wait.
        val nextDisplayTimeMs =
            TimeUnit.MINUTES.toMillis(20L) + lastDisplayTimeMs
        if (lastDisplayTimeMs > 0 &&
            System.currentTimeMillis() < nextDisplayTimeMs
        ) {
            val formattedDate1 = formatDate(
                nextDisplayTimeMs,
                "MMM dd, yyyy hh:mm a"
            )
            Logger2.debug(TAG, "nextDisplayTimeMs = $formattedDate1")
            return false
        }

        // Cleared before showing, so one request yields at most one ad.
        showWhenReady = false
        lastDisplayTimeMs = System.currentTimeMillis()
        interstitialAd?.showAd(activity)
        MusicPlayer.pause()
        return true
    }

    /**
     * Stops following the activity's lifecycle and drops the pending reload.
     */
    fun release() {
        activity.lifecycle.removeObserver(this)
        // A null token removes every pending callback and message, including a scheduled retry.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Loads the next ad unless ads are off.
     */
    fun loadAd() {
        if (!disabled) {
            interstitialAd?.loadAd()
        }
    }

    override fun onAdDisplayed(maxAd: MaxAd) {}

    /**
     * Preloads the next ad as soon as the current one closes.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        if (!disabled) {
            interstitialAd?.loadAd()
        }
    }

    override fun onAdClicked(maxAd: MaxAd) {}

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        if (disabled) {
            return
        }

        // The delay is 2^attempt seconds, capped at 64: the first failure waits 2 s, the second 4
        // s, and the sixth and later wait 64 s. onAdLoaded resets the count.
        retryAttempt++
        val delayMillis = TimeUnit.SECONDS.toMillis(
            2.0.pow(min(6.0, retryAttempt)).toLong()
        )
        handler.postDelayed(RetryLoadRunnable(this), delayMillis)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        if (!disabled) {
            interstitialAd?.loadAd()
        }
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        if (disabled) {
            return
        }
        retryAttempt = 0.0
        tryShowAd()
    }

    companion object {
        private const val TAG = "InterstitialAdManager"
        private var totalPlayCount = 0L
        private var lastDisplayTimeMs = 0L
    }
}
