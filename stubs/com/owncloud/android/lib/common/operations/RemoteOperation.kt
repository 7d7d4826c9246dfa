// Stand-in for the Nextcloud/ownCloud Android library (com.owncloud.android.lib.common.operations
// RemoteOperation and RemoteOperationResult), which is not served.
package com.owncloud.android.lib.common.operations

import com.owncloud.android.lib.common.OwnCloudClient
import dav.exception.HttpException

abstract class RemoteOperation {

    /** Runs the operation on the calling thread; failures come back in the result. */
    fun execute(client: OwnCloudClient): RemoteOperationResult =
        try {
            run(client)
        } catch (e: HttpException) {
            RemoteOperationResult(false, e.code, e)
        } catch (e: Exception) {
            RemoteOperationResult(false, 0, e)
        }

    protected abstract fun run(client: OwnCloudClient): RemoteOperationResult
}

class RemoteOperationResult(
    private val success: Boolean,
    private val httpCode: Int,
    private val exception: Exception?
) {
    private var data: ArrayList<Any> = ArrayList()

    fun isSuccess() = success

    fun getHttpCode() = httpCode

    fun getException(): Exception? = exception

    fun getData(): ArrayList<Any> = data

    fun setData(data: ArrayList<Any>) {
        this.data = data
    }

    fun getSingleData(): Any? = data.firstOrNull()
}
