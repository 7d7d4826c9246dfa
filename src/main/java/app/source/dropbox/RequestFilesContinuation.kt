/*
 * Resumes a suspended requestFilesInternal call on source. The resume value goes into result,
 * label is flagged, and requestFilesInternal is re-entered with null arguments and this object, so
 * this object's fields are the only carried-over inputs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.source.dropbox

import android.content.Context
import java.io.Closeable
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import source.FileProvider2

    class RequestFilesContinuation(
		val source: PCloud,
		completion: Continuation<Any?>?
	) : ContinuationImpl(completion) {
        var context: Context? = null
        var path: String? = null
        var callback: FileProvider2.FileCallback? = null
        var state: Any? = null
        var entries: ArrayList<*>? = null
        var dirs: ArrayList<*>? = null
        var dir: Closeable? = null
        var entry: RemoteEntry? = null
        var result: Any? = null
        var label = 0
        override fun invokeSuspend(result: Result<Any?>): Any? {
            // The resume value is stored in result, not state; state is a separate field left
            // untouched here.
            this.result = result
            label = label or Int.MIN_VALUE
            return source.requestFilesInternal(null, null, null, this)
        }
    }
