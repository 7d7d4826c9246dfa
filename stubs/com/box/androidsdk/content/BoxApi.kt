// Stand-in for the Box Android Content SDK's API classes (BoxApi, BoxApiFile, BoxApiFolder,
// BoxApiEvent); the SDK is not served. URLs start from the base URL setting of BoxConfig.
package com.box.androidsdk.content

import com.box.androidsdk.content.models.BoxSession
import com.box.androidsdk.content.requests.BoxRequestsFile
import java.io.InputStream

open class BoxApi(val session: BoxSession) {
    open fun getBaseUri(): String = BoxConfig.getBaseUri(session.applicationContext)

    open fun getBaseUploadUri(): String = BoxConfig.getUploadUri(session.applicationContext)
}

class BoxApiFile(session: BoxSession) : BoxApi(session) {
    fun getFileInfoUrl(id: String): String = "${getBaseUri()}/files/$id"

    fun getUploadNewVersionRequest(fileInputStream: InputStream, destinationFileId: String) =
        BoxRequestsFile.UploadNewVersion(
            fileInputStream,
            "${getBaseUploadUri()}/files/$destinationFileId/content",
            session
        )
}

class BoxApiFolder(session: BoxSession) : BoxApi(session) {
    fun getFolderInfoUrl(id: String): String = "${getBaseUri()}/folders/$id"
}

class BoxApiEvent(session: BoxSession) : BoxApi(session)
