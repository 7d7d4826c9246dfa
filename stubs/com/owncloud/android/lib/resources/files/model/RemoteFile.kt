// Stand-in for the Nextcloud/ownCloud Android library (com.owncloud.android.lib.resources.files
// .model.RemoteFile), which is not served: one file or folder as a PROPFIND answer describes it.
package com.owncloud.android.lib.resources.files.model

class RemoteFile(
    /** The path under the user's files root; folders end in "/". */
    var remotePath: String?
) {
    /** "DIR" for a folder, else the content type. */
    var mimeType: String? = null
    var length: Long = 0
    var size: Long = 0
    var creationTimestamp: Long = 0
    var modifiedTimestamp: Long = 0
    var etag: String? = null
    /** ownCloud permission letters, e.g. "RGDNVW". */
    var permissions: String? = null
    var remoteId: String? = null
    var ownerId: String? = null
    var ownerDisplayName: String? = null

    override fun toString() = "RemoteFile(remotePath=$remotePath, mimeType=$mimeType, length=$length)"
}
