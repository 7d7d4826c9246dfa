/*
 * Wraps a SourceDialogUpdater as a LiveData Observer that forwards each value to it. Equality and
 * hash go by the wrapped callback, so two wrappers around one callback count as the same observer.
 */
package app.dialogs

import androidx.lifecycle.Observer
import app.source.ui.SourceDialogUpdater
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(val callback: SourceDialogUpdater) :
        Observer<Any?>,
        FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = callback

    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return callback == other.getFunctionDelegate()
    }

    override fun hashCode() = callback.hashCode()
}
