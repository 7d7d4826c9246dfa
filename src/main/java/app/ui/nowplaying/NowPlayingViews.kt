package app.ui.nowplaying

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.garrilin.ui.views.recyclerview.PagerRecyclerView
import com.google.android.exoplayer2.ui.StyledPlayerControlView

/**
 * The views one now-playing style hands to BaseNowPlayingFragment. Optional views are null in
 * the styles whose layout has none. footer is the visualizer when it is a VisualizerView.
 */
class NowPlayingViews(
    val pager: PagerRecyclerView,
    val playerControls: StyledPlayerControlView,
    val coverImage: ImageView?,
    val divider: View?,
    val container: FrameLayout?,
    val playerQueueButton: ImageButton?,
    val overlay: View?,
    val statusText: TextView?,
    val lyricsButton: ImageButton?,
    val moreButton: ImageButton?,
    val progressBar: ProgressBar?,
    val footer: View?,
    val cardViews: CardViews,
    val playerControlsColumn: PlayerControls
)
