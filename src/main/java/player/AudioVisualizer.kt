package player

import android.content.Context
import android.media.audiofx.Visualizer
import app.util.Logger2

/**
 * The one [Visualizer] on the player's audio session, shared by every visualizer view: it is set
 * up while at least one [VisualizerListener] is registered and hands each captured waveform to all
 * of them.
 */
class AudioVisualizer {

    interface VisualizerListener {
        fun onWaveform(bytes: ByteArray?)
    }

    val listeners = ArrayList<VisualizerListener>()
    var visualizer: Visualizer? = null
    var enabled = false

    /**
     * Creates the visualizer on the current audio session if there is none yet and listeners are
     * waiting, then turns capturing on.
     */
    fun setup(context: Context) {
        if (listeners.isEmpty()) return
        val sessionId = MusicPlayer.getAudioSessionId()
        if (visualizer == null && sessionId != 0) {
            visualizer = try {
                Visualizer(sessionId).apply {
                    captureSize = Visualizer.getCaptureSizeRange()[1]
                    setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                        override fun onWaveFormDataCapture(v: Visualizer?, waveform: ByteArray?, samplingRate: Int) {
                            for (listener in ArrayList(listeners)) {
                                listener.onWaveform(waveform)
                            }
                        }

                        override fun onFftDataCapture(v: Visualizer?, fft: ByteArray?, samplingRate: Int) {}
                    }, Visualizer.getMaxCaptureRate() / 2, true, false)
                }
            } catch (e: RuntimeException) {
                Logger2.logError("AudioVisualizer", e)
                null
            }
        }
        visualizer?.let {
            try {
                it.enabled = true
                enabled = true
            } catch (e: RuntimeException) {
                Logger2.logError("AudioVisualizer", e)
            }
        }
    }

    fun release() {
        enabled = false
        visualizer?.release()
        visualizer = null
    }
}
