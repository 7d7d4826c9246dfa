package app.engagement

import android.os.PowerManager
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.releaseWakeLock
import app.util.Logger2

/**
 * A partial wake lock held while the cast player plays: created when locking is first enabled,
 * held while [lockEnabled] and [stayAwake] are both true.
 */
class WakeLockHolder {
    var powerManager: PowerManager? = null
    var wakeLock: PowerManager.WakeLock? = null
    var lockEnabled = false
    var stayAwake = false

    fun updateEnabled(enabled: Boolean) {
        if (enabled && wakeLock == null) {
            val manager = powerManager
            if (manager == null) {
                Logger2.warn("WakeLockHolder", "PowerManager is null, therefore not creating the WakeLock.")
                return
            }
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SPCastPlayer:WakeLock").apply {
                setReferenceCounted(false)
            }
        }
        lockEnabled = enabled
        updateLock()
    }

    fun updateLock() {
        val lock = wakeLock ?: return
        if (lockEnabled && stayAwake) {
            lock.acquireWakeLock()
        } else {
            lock.releaseWakeLock()
        }
    }
}
