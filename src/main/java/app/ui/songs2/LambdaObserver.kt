/*
 * Wraps a SongUpdateHandler as a LiveData observer of save results, forwarding each emitted
 * Exception, or null on success, to that handler.
 */
package app.ui.songs2

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observes and handle response from song save request
 */
internal class LambdaObserver  (private val handler: SongUpdateHandler) :
    Observer<Exception?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = handler

    override fun onChanged(value: Exception?) {
        handler.invoke(value)
    }

    /**
     * Equal to any Observer that is also a FunctionAdapter whose delegate is the same handler.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return handler == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return handler.hashCode()
    }

}
