package app.equalizer

import com.garrilin.ui.screens.equalizer.EqualizerActivity
import com.garrilin.ui.views.EQAnalogController
import player.MusicPlayer

/** Volume boost knob: 20 steps over 0..1000 mB of loudness gain. */
class VolumeBoostListener(private val activity: EqualizerActivity) : EQAnalogController.OnProgressChangedListener {
    override fun onProgressChanged(progress: Int) {
        MusicPlayer.playbackStats.setLoudnessGain(progress * 1000 / 20)
    }
}
