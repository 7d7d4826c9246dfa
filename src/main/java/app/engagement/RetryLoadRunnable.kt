package app.engagement

/**
 * Posted after a failed interstitial load; asks the manager to load again.
 */
internal class RetryLoadRunnable(private val manager: InterstitialAdManager) : Runnable {
    override fun run() {
        manager.loadAd()
    }
}
