package ui

import android.view.View
import com.garrilin.ui.screens.visualizer.VisualizerActivity
import player.MusicPlayer

/** Click on the visualizer screen (kind 0): plays or pauses. */
class VisualizerClickListener(private val activity: VisualizerActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> MusicPlayer.togglePlayPause()
        }
    }
}
