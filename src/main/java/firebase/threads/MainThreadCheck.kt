/*
 * Returns true only off the main thread. It compares against the main Looper, not a thread name,
 * and Looper.isCurrentThread needs API level 23 or higher.
 */
package firebase.threads

import android.os.Looper
import kotlin.jvm.internal.FunctionReferenceImpl

class MainThreadCheck(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any {
    override fun invoke(): Any {
        return !Looper.getMainLooper().isCurrentThread()
    }
}
