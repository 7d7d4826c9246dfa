package app.engagement

import android.net.wifi.WifiManager
import app.util.Logger2

/**
 * A high-performance Wi-Fi lock held while the cast player plays, so the song web server stays
 * reachable: held while [lockEnabled] and [stayAwake] are both true.
 */
class WifiLockHolder {
    var wifiManager: WifiManager? = null
    var wifiLock: WifiManager.WifiLock? = null
    var lockEnabled = false
    var stayAwake = false

    fun updateEnabled(enabled: Boolean) {
        if (enabled && wifiLock == null) {
            val manager = wifiManager
            if (manager == null) {
                Logger2.warn("WifiLockHolder", "WifiManager is null, therefore not creating the WifiLock.")
                return
            }
            @Suppress("DEPRECATION")
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SPCastPlayer:WifiLock").apply {
                setReferenceCounted(false)
            }
        }
        lockEnabled = enabled
        updateLock()
    }

    fun updateLock() {
        val lock = wifiLock ?: return
        if (lockEnabled && stayAwake) {
            if (!lock.isHeld) lock.acquire()
        } else if (lock.isHeld) {
            lock.release()
        }
    }
}
