/*
 * Bridges Google Play services Task to coroutines. awaitTask returns a finished task's outcome
 * immediately, or suspends until its completion listener resumes the continuation. invokeWithCause
 * runs a scoped block and ties any earlier cause to a failure that block throws.
 */
package app.util.tasks

import com.google.android.gms.internal.ads_identifier.zzh
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx
import com.google.android.gms.tasks.Task
import common.ValueSupplier
import q7.y_2
import tasks.bridge.DirectExecutor
import tasks.bridge.TaskResultCallback
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

object TaskAwaiter : zzh, ValueSupplier {

    @JvmStatic
    suspend fun <T> Task<T>.awaitTask(): T {
        // For a finished task, a stored exception is checked before cancellation. A cancelled task
        // without an exception surfaces as CancellationException.
        if (isComplete) {
            exception?.let { throw it }
            if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
            return result
        }
        return suspendCancellableCoroutine { cont ->

            addOnCompleteListener(DirectExecutor, TaskResultCallback(cont))
        }
    }

    override fun L(): Any? {
        val e: List<*> = zzfx.a
        return zzoy.b.get().c0()
    }

    // Runs the block with the given cause; a failure of the block carries that cause as suppressed.
    @JvmStatic
    suspend fun invokeWithCause(
        workerScope: y_2<*>,
        block: suspend y_2<*>.(Throwable?) -> Unit,
        cause: Throwable?
    ) {
        try {
            workerScope.block(cause)
        } catch (e: Throwable) {
            // The identity check is needed because Throwable.addSuppressed throws
            // IllegalArgumentException when a throwable would suppress itself.
            if (cause != null && cause !== e) {
                e.addSuppressed(cause)
            }
            throw e
        }
    }
}
