// Stand-in for the Box Android Content SDK's BoxFutureTask (the SDK is not served): the task runs on
// a background thread once created.
package com.box.androidsdk.content

import com.box.androidsdk.content.requests.BoxResponse
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

class BoxFutureTask<E>(callable: Callable<BoxResponse<E>>) : FutureTask<BoxResponse<E>>(callable) {
    init {
        EXECUTOR.execute(this)
    }

    companion object {
        private val EXECUTOR = Executors.newCachedThreadPool()
    }
}
