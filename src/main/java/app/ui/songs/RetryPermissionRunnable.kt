/*
 * Retries the storage check with the stored message and listener. rationaleMessageRes must be
 * non-null, or this throws.
 */
package app.ui.songs

class RetryPermissionRunnable(private val permissionRequester: PermissionRequester) : Runnable {
    override fun run() {
        val requester = this.permissionRequester
        requester.checkStoragePermission(
            requester.rationaleMessageRes!!,
            requester.grantListener
        )
    }
}
