package app.cast

import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener

class CastSessionListener(@JvmField val player: CastMediaPlayer) : SessionAvailabilityListener {

    /**
     * On session start, locks are enabled before media loads and listeners are notified.
     */
    override fun onCastSessionAvailable() {
        player.wakeLockAcquirer.updateEnabled(true)
        player.wifiLockAcquirer.updateEnabled(true)
        player.loadMedia(
            NotifyAllListeners(this)
        )
    }

    override fun onCastSessionUnavailable() {
        player.wakeLockAcquirer.updateEnabled(false)
        player.wifiLockAcquirer.updateEnabled(false)
        // Locks are disabled before the loader is reset, and each listener's onCastSessionUnavailable() is posted to the
        // main thread.
        player.resetMediaLoader()

        for (listener in player.listeners) {
            // Posting keeps listener callbacks on the main thread, whichever thread ended the
            // session.
            player.mainHandler.post { listener.onCastSessionUnavailable() }
        }
    }

}
