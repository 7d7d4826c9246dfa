package ui

import app.ui.songs.PermissionRequester
import com.garrilin.ui.screens.visualizer.VisualizerActivity

/** RECORD_AUDIO result of the visualizer screen: once granted, the visualizer starts capturing. */
class ActivityGrantListener(private val activity: VisualizerActivity) : PermissionRequester.PermissionGrantListener {
    override fun onResult(granted: Boolean) {
        if (granted && !activity.isDestroyed) {
            activity.visualizerView.attach()
        }
    }
}
