package app.ui.nowplaying

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.garrilin.ui.views.MyMediaRoutButton

/**
 * The mini player card shown while the sheet is collapsed, and the cast button.
 */
class CardViews(
    val root: View,
    val artwork: ImageView,
    val title: TextView,
    val subTitle: TextView,
    val controlContainer: View,
    val previousButton: ImageButton,
    val playButton: ImageButton,
    val pauseButton: ImageButton?,
    val nextButton: ImageButton,
    val favoriteButton: ImageButton,
    val songProgress: ProgressBar,
    val mediaRouteButton: MyMediaRoutButton?
)
