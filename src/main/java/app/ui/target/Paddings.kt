/*
 * Holds one float inset for each of the four sides.
 */
package app.ui.target

data class Paddings(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
