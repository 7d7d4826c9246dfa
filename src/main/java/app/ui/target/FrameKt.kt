/*
 * Half-open hit test; an empty or inverted frame contains no point.
 */
package app.ui.target

fun Frame.contains(x: Float, y: Float): Boolean {
    return (left < right &&
            top < bottom &&
            x >= left &&
            x < right &&
            y >= top &&
            y < bottom)

}
