/*
 * Four float edges of a rectangle; contains treats it as half-open.
 */
package app.ui.target

data class Frame(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
