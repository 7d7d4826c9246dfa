package app.cast

import V0.v_2

class CastSessionListener(val player: CastMediaPlayer) : v_2 {

    /**
     * On session start, locks are enabled before media loads and listeners are notified.
     */
    override fun a() {
        player.wakeLockAcquirer.updateEnabled(true)
        player.wifiLockAcquirer.updateEnabled(true)
        player.loadMedia(
            NotifyAllListeners(this)
        )
    }

    override fun b() {
        player.wakeLockAcquirer.updateEnabled(false)
        player.wifiLockAcquirer.updateEnabled(false)
        // Locks are disabled before the loader is reset, and each listener's b() is posted to the
        // main thread.
        player.resetMediaLoader()

        for (listener in player.listeners) {
            // Posting keeps listener callbacks on the main thread, whichever thread ended the
            // session.
            player.mainHandler.post { listener.b() }
        }
    }

}
