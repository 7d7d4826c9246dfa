/*
 * A callback for source events that carries a context label, a message, and optional data that may
 * be null.
 */
package source.util

interface SourceListener {
    fun onEvent(context: String, message: String, data: String?)
}
