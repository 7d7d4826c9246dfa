/*
 * Returns true when ThreadInfo.threadName contains "Firebase Blocking Thread #", matched
 * case-sensitively, by reading the name directly instead of calling through receiver.
 */
package firebase.threads

import kotlin.jvm.internal.FunctionReferenceImpl

class BlockingThreadCheck(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    ThreadInfo.Companion::class.java,
    "isBlockingThread",
    "isBlockingThread()Z",
    0
), () -> Any {
    override fun invoke(): Any {
        return ThreadInfo.threadName.contains("""Firebase Blocking Thread #""", false)
    }
}
