package app.dialogs

import com.google.android.material.slider.Slider
import player.MusicPlayer

/**
 * Value change listener for a slider to adjust playback speed.
 *
 * @param fragment The [PlaybackSpeedFragment] associated with this listener.
 */
class SpeedChangeListener(private val fragment: PlaybackSpeedFragment) : Slider.OnChangeListener {

    override fun onValueChange(slider: Slider, newValue: Float, fromUser: Boolean) {
        // Programmatic slider updates in updateSpeedDisplay don't change speed. Slider 150 gives
        // speed 1.5.
        if (fromUser) {
            MusicPlayer.setPlaybackSpeed(newValue / 100)
            fragment.updateSpeedDisplay()
        }
    }
}
