/*
 * Turns virtualizer knob positions into player strengths.
 */
package app.equalizer

import com.garrilin.ui.screens.equalizer.EqualizerActivity
import com.garrilin.ui.views.EQAnalogController
import player.MusicPlayer

/** Virtualizer knob: 20 steps over the 0..1000 strength range. */
class VirtualizerListener(private val activity: EqualizerActivity) : EQAnalogController.OnProgressChangedListener {
    override fun onProgressChanged(progress: Int) {
        // progress * 1000 / 20 is exactly progress * 50: step 7 gives 350 and step 20 gives 1000,
        // which fits in a Short.
        MusicPlayer.playbackStats.setVirtualizerStrength((progress * 1000 / 20).toShort())
    }
}
