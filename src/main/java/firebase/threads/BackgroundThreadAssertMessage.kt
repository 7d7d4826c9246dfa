/*
 * Builds the background-thread assertion text, reading ThreadInfo.threadName each time it is
 * invoked.
 */
package firebase.threads

import kotlin.jvm.internal.Lambda

object BackgroundThreadAssertMessage : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return """Must be called on a background thread, was called on """ + ThreadInfo.threadName + "."
    }
}
