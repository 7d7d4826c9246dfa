/*
 * Holds a value range whose length is max minus min, e.g. 2..10 gives 8.
 */
package app.ui.target

data class Scale(
    val min: Float,
    val max: Float
) {
    val length = max - min
}
