/*
 * Drives one equalizer band slider. Touching it moves the preset selection to index 0. Each
 * progress change writes the band level to the shared playback settings and refreshes the
 * activity's chart points. Slider progress is the level offset by minLevel.
 */
package app.equalizer

import android.widget.SeekBar
import app.util.Logger2
import com.garrilin.ui.screens.equalizer.EqualizerActivity
import player.MusicPlayer

class BandSeekBarListener(
    private val bandIndex: Int,
    private val minLevel: Short,
    private val activity: EqualizerActivity,
    private val bandKey: String
) : SeekBar.OnSeekBarChangeListener {

    /**
     * Moving a band by hand leaves any preset, and index 0 is the only position in which
     * onProgressChanged writes levels.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        val settings = MusicPlayer.playbackStats
        if (settings.presetPosition != 0) {
            activity.viewBinding.presetSpinner.setSelection(0)
            settings.setPresetPosition(0)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val settings = MusicPlayer.playbackStats
        // Progress starts at 0, so adding minLevel gives the real level; for example, minLevel
        // -1500 with progress 1500 gives 0.
        val bandLevel = (progress + minLevel).toShort()
        try {
            if (settings.presetPosition == 0) {
                settings.equalizer?.setBandLevel(bandIndex.toShort(), bandLevel)
                settings.bandLevels[bandIndex] = bandLevel.toInt()
            }
            settings.saveBandLevels()
        } catch (e: RuntimeException) {
            Logger2.logException(e)
        }
        // The chart uses the level read back from settings, not bandLevel, so it shows what
        // settings hold even when the write was skipped or threw.
        activity.points[seekBar.id] = (settings.getBandLevel(bandIndex.toShort()) - minLevel).toFloat()
        activity.bandValues[bandKey] = activity.points[seekBar.id]
        activity.updateChart()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
