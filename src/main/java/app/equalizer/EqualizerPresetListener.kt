/*
 * Applies the reverb choice from the activity's mode spinner to the shared playback settings each
 * time a spinner item is selected.
 */
package app.equalizer

import android.view.View
import android.widget.AdapterView
import app.audio.NamedValue
import com.garrilin.ui.screens.equalizer.EqualizerActivity
import player.MusicPlayer

class EqualizerPresetListener(private val activity: EqualizerActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = activity.viewBinding.modeSpinner.selectedItem
        // Reads the spinner's current item instead of using position, and ignores items that are
        // not NamedValue.
        if (item is NamedValue) {
            val settings = MusicPlayer.playbackStats
            settings.setReverbPreset(item.value)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
