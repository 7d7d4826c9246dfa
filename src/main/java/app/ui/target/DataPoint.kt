/*
 * A labelled chart value with mutable screen coordinates that start at zero.
 */
package app.ui.target

data class DataPoint(
    val label: String,
    val value: Float,
    var screenPositionX: Float = 0f,
    var screenPositionY: Float = 0f
)
