/*
 * Holds label text with mutable screen coordinates that default to zero.
 */
package app.ui.target

data class Label(
    val label: String,
    var screenPositionX: Float = 0f,
    var screenPositionY: Float = 0f
)
