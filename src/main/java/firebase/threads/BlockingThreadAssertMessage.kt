/*
 * Builds the blocking-thread assertion text, reading ThreadInfo.threadName each time it is
 * invoked.
 */
package firebase.threads

import kotlin.jvm.internal.Lambda

object BlockingThreadAssertMessage : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return """Must be called on a blocking thread, was called on """ + ThreadInfo.threadName + "."
    }
}
