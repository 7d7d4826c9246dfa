package app.equalizer

import com.garrilin.ui.screens.equalizer.EqualizerActivity
import com.garrilin.ui.views.EQAnalogController
import player.MusicPlayer

/**
 * Bass knob: its 20 steps map onto the 0..1000 strength range (step 10 gives 500), the inverse
 * of the scaling EqualizerActivity uses to place the knob.
 */
class BassBoostListener(private val activity: EqualizerActivity) : EQAnalogController.OnProgressChangedListener {
    override fun onProgressChanged(progress: Int) {
        MusicPlayer.playbackStats.setBassStrength((progress * 1000 / 20).toShort())
    }
}
