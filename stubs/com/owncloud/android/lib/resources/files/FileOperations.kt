// Stand-in for the Nextcloud/ownCloud Android library (com.owncloud.android.lib.resources.files
// ReadFileRemoteOperation, ReadFolderRemoteOperation, RemoveFileRemoteOperation,
// RenameFileRemoteOperation, UploadFileRemoteOperation), which is not served: the same WebDAV
// requests (PROPFIND, DELETE, MOVE, PUT) through the dav package.
package com.owncloud.android.lib.resources.files

import android.net.Uri
import com.owncloud.android.lib.common.OwnCloudClient
import com.owncloud.android.lib.common.operations.RemoteOperation
import com.owncloud.android.lib.common.operations.RemoteOperationResult
import com.owncloud.android.lib.resources.files.model.RemoteFile
import dav.DavResource
import dav.HttpDate
import dav.Property
import dav.Response
import dav.property.CreationDate
import dav.property.DisplayName
import dav.property.GetContentLength
import dav.property.GetContentType
import dav.property.GetETag
import dav.property.GetLastModified
import dav.property.ResourceType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The request asks only for these seven DAV properties and the five ownCloud ones. The library
 * asks for more, such as favorite and share types, so no RemoteFile built here carries those
 * fields.
 */
private val FILE_PROPERTIES: Array<Property.Name> = (listOf(
    DisplayName.name,
    GetContentType.name,
    GetContentLength.name,
    GetLastModified.name,
    CreationDate.name,
    GetETag.name,
    ResourceType.name
) + OcProperty.ALL).toTypedArray()

private fun OwnCloudClient.resource(remotePath: String) =
    DavResource(httpClient, getFilesDavUri(remotePath).toHttpUrl())

/** The answer of a PROPFIND as the library's RemoteFile. */
private fun toRemoteFile(client: OwnCloudClient, response: Response): RemoteFile {
    val root = client.getFilesDavUri().path!!.trimEnd('/')
    val hrefPath = Uri.decode(response.href.encodedPath)
    val isFolder = response[ResourceType::class.java]?.types?.contains(ResourceType.COLLECTION) == true
    var path = hrefPath.removePrefix(root).trimEnd('/')
    path = (if (path.startsWith("/")) path else "/$path") + if (isFolder && path.isNotEmpty()) "/" else ""
    val file = RemoteFile(path)
    file.mimeType = if (isFolder) "DIR" else response[GetContentType::class.java]?.contentType?.toString()
    file.length = response[GetContentLength::class.java]?.contentLength ?: 0
    file.modifiedTimestamp = response[GetLastModified::class.java]?.lastModified ?: 0
    file.creationTimestamp = response[CreationDate::class.java]?.creationDate?.let { parseIsoDate(it) } ?: 0
    file.etag = response[GetETag::class.java]?.etag
    for (property in response.properties) {
        if (property !is OcProperty) continue
        when (property.name) {
            OcProperty.PERMISSIONS -> file.permissions = property.value
            OcProperty.ID -> file.remoteId = property.value
            OcProperty.SIZE -> file.size = property.value?.toLongOrNull() ?: 0
            OcProperty.OWNER_ID -> file.ownerId = property.value
            OcProperty.OWNER_DISPLAY_NAME -> file.ownerDisplayName = property.value
        }
    }
    return file
}

/** RFC 3339 (creationdate), e.g. 2024-01-02T03:04:05Z; 0 when it does not parse. */
private fun parseIsoDate(date: String): Long {
    for (pattern in arrayOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")) {
        try {
            return SimpleDateFormat(pattern, Locale.US).parse(date)?.time ?: continue
        } catch (ignored: Exception) {
        }
    }
    return HttpDate.parse(date)?.time ?: 0
}

/** Reads one file's properties; the data holds its RemoteFile. */
class ReadFileRemoteOperation(private val remotePath: String) : RemoteOperation() {
    override fun run(client: OwnCloudClient): RemoteOperationResult {
        val files = ArrayList<Any>()
        var httpCode = 207
        client.resource(remotePath).propfind(0, *FILE_PROPERTIES) { response, relation ->
            if (relation == Response.HrefRelation.SELF) {
                files += toRemoteFile(client, response)
            } else if (response.status != null) {
                httpCode = response.status
            }
        }
        return RemoteOperationResult(files.isNotEmpty(), httpCode, null).apply { setData(files) }
    }
}

/** Lists a folder: the data holds the folder itself first, then its members. */
class ReadFolderRemoteOperation(private val remotePath: String) : RemoteOperation() {
    override fun run(client: OwnCloudClient): RemoteOperationResult {
        var folder: RemoteFile? = null
        val members = ArrayList<Any>()
        client.resource(remotePath).propfind(1, *FILE_PROPERTIES) { response, relation ->
            when (relation) {
                Response.HrefRelation.SELF -> folder = toRemoteFile(client, response)
                Response.HrefRelation.MEMBER -> members += toRemoteFile(client, response)
                else -> {}
            }
        }
        val files = ArrayList<Any>()
        folder?.let { files += it }
        files.addAll(members)
        return RemoteOperationResult(true, 207, null).apply { setData(files) }
    }
}

class RemoveFileRemoteOperation(private val remotePath: String) : RemoteOperation() {
    override fun run(client: OwnCloudClient): RemoteOperationResult {
        var code = 0
        client.resource(remotePath).delete { code = it.code }
        return RemoteOperationResult(true, code, null)
    }
}

/** Renames within the same folder; [isFolder] keeps a folder's trailing slash. */
class RenameFileRemoteOperation(
    private val oldName: String,
    private val oldRemotePath: String,
    private val newName: String,
    private val isFolder: Boolean
) : RemoteOperation() {
    override fun run(client: OwnCloudClient): RemoteOperationResult {
        if (oldName == newName) {
            return RemoteOperationResult(true, 0, null)
        }
        val parent = File(oldRemotePath).parent ?: "/"
        val newRemotePath = (if (parent.endsWith("/")) parent else "$parent/") + newName +
            if (isFolder) "/" else ""
        var code = 0
        client.resource(oldRemotePath).move(client.getFilesDavUri(newRemotePath).toHttpUrl(), false) {
            code = it.code
        }
        return RemoteOperationResult(true, code, null)
    }
}

/**
 * PUTs the local file; [lastModificationTimestamp] (seconds) goes to the server as X-OC-MTime.
 */
class UploadFileRemoteOperation(
    private val localPath: String,
    private val remotePath: String,
    private val mimeType: String?,
    private val lastModificationTimestamp: String?
) : RemoteOperation() {
    override fun run(client: OwnCloudClient): RemoteOperationResult {
        val body = File(localPath).asRequestBody(mimeType?.toMediaTypeOrNull())
        val request = okhttp3.Request.Builder()
            .url(client.getFilesDavUri(remotePath))
            .put(body)
        if (lastModificationTimestamp != null) {
            request.header("X-OC-MTime", lastModificationTimestamp)
        }
        client.httpClient.newCall(request.build()).execute().use { response ->
            DavResource.checkResponse(response)
            return RemoteOperationResult(true, response.code, null)
        }
    }
}
