/*
 * Wraps a lambda as a LiveData Observer that forwards each change to it.
 */
package app.source.dropbox

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionWrapper(private val function: (Any?) -> Unit) :
        Observer<Any?>, FunctionAdapter{

    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // Any Observer adapter whose delegate is this same function counts as equal, and hashCode
        // follows the function, so two wrappers of one lambda compare as one observer.
        if (other is Observer<*> && other is FunctionAdapter) {
            return function == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = function.hashCode()
}
