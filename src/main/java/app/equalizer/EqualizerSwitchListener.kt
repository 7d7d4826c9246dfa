/*
 * Turns the equalizer on or off in the shared playback settings when the switch changes, then has
 * the activity redraw its enabled state.
 */
package app.equalizer

import android.widget.CompoundButton
import com.garrilin.ui.screens.equalizer.EqualizerActivity
import player.MusicPlayer

class EqualizerSwitchListener(private val activity: EqualizerActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val settings = MusicPlayer.playbackStats
        settings.setEnabled(isChecked)
        activity.setEqualizerEnabledView()
    }
}
