package app.folder

import androidx.lifecycle.Observer

/**
 * This class adapts the Kotlin function (lambda expression) to the Java observer.
 */
class FunctionObserver<T>(private val callback: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) = callback(t)

    /**
     * Equality follows the wrapped callback, so two wrappers of the same function count as the
     * same observer.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionObserver<*>) {
            callback == other.callback
        } else {
            false
        }
    }

    override fun hashCode(): Int = callback.hashCode()
}
