package app.ui.nowplaying

import android.widget.ImageButton
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.material.card.MaterialCardView

/**
 * The controls column of the expanded player. A style leaves a button null when it wires that
 * view itself.
 */
class PlayerControls(
    val repeat: ImageButton?,
    val shuffle: ImageButton?,
    val playPause: ImageButton?,
    val previous: ImageButton?,
    val card: MaterialCardView?,
    val seekBar: DefaultTimeBar?,
    val favorite: ImageButton? = null,
    val next: ImageButton? = null
)
