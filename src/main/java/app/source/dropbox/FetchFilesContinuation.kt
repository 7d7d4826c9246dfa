/*
 * Resumes a suspended fetchFiles call on owner. Each resumption stores the incoming result in
 * state, flags label, and calls fetchFiles again with null arguments and this object, so this
 * object's fields are the only carried-over inputs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.source.dropbox

import java.util.ArrayList
import java.util.Iterator
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import music.requests.DriveItem
import network.NetworkClient
import remote.RemoteServer
import source.FileProvider2

    class FetchFilesContinuation(
		val owner: BaseOwnCloud,
		completion: Continuation<Any?>
	) : ContinuationImpl(completion) {
        var sponsor: BaseOwnCloud? = null
        var baseUrl: RemoteServer? = null
        var client: NetworkClient? = null
        var callback: FileProvider2.FileCallback? = null
        var minDate: Long? = null
        var entries: ArrayList<*>? = null
        var path: String? = null
        var iterator: Iterator<*>? = null
        var entry: DriveItem? = null
        var state: Any? = null
        var label = 0
        override fun invokeSuspend(result: Result<Any?>): Any? {
            this.state = result
            // ORing in Int.MIN_VALUE sets only the sign bit, so the lower bits of label stay
            // unchanged.
            label = label or Int.MIN_VALUE
            return owner.fetchFiles(null, null, null, null, this)
        }
    }
