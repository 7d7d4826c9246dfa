/*
 * Describes an item by label and enabled flag; implementers must override toString.
 */
package app.media

interface MediaItem {
    val isEnabled: Boolean
    val label: String

    override fun toString(): String
}
