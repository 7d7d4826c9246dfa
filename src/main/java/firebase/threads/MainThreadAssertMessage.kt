/*
 * Builds the text for a call made on the main thread where it must not be, naming
 * ThreadInfo.threadName at the time of invocation.
 */
package firebase.threads

import kotlin.jvm.internal.Lambda

object MainThreadAssertMessage : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return """Must not be called on a main thread, was called on """ + ThreadInfo.threadName + "."
    }
}
