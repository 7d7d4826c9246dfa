package app.source.dropbox

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import androidx.core.net.toUri
import app.core.res.R
import common.AlbumArtUtils
import common.logDebug
import common.logError
import dav.BasicAuth
import dav.DavResource
import dav.MoveCallback
import dav.PutCallback
import app.db.AppDatabase
import encoding.PathEncoder
import errors.HttpException
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.ItemSelector
import music.requests.Permissions
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import source.util.SourcePreferences
import property.CurrentUserPrivilegeSet
import dav.property.DisplayName
import dav.property.GetContentLength
import dav.property.GetContentType
import dav.property.GetETag
import dav.property.GetLastModified
import property.LastAccessed
import property.ResourceId
import property.ResourceType
import repository.SongRepository
import source.FileProvider2
import source.SourceException.HttpStatusException
import source.SourceException.NetworkException
import source.SourceException.PermissionException
import source.SourceException.RenameException
import source.SourceException.SourceAuthRequiredException
import app.sync.retrieval.ChangesUpdateListener
import app.sync.retrieval.ProgressReporter
import util.md5Hex

/**
 * WebDAV source that authenticates with HTTP Basic credentials and addresses files as paths under
 * one base URL per user.
 */
class WebDavSource(prefs: SourcePreferences) : BaseWebDav(prefs) {

    override fun getFileProvider(): FileProvider2 = fileProvider

    @Throws(SourceAuthRequiredException::class)
    override fun getAuthHeader(context: Context): String {
        val username = credentials.getUsername(context)
        val password = credentials.getAppPassword(context)
        // Blank values count as missing, the same as null.
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            throw SourceAuthRequiredException("WebDAV auth details not configured.")
        }
        return Credentials.basic(username, password)
    }

    override suspend fun signInSuspend(context: Context): Result<Unit> =
        withContext(Dispatchers.IO) {
            context.validateWebDavCredentials()
        }

    override fun isSignInSupported(): Boolean = true

    override fun onCredentialsChanged(context: Context) {
        sharedClient = null
    }

    private fun getBaseUri(context: Context): Uri {
        val serverUrl = credentials.getServerUrl(context)
        val username = credentials.getUsername(context)
        if (serverUrl.isNullOrBlank() || username.isNullOrBlank()) {
            throw SourceAuthRequiredException("WebDAV auth details not configured.")
        }
        val rawPath = credentials.getWebDavPath(context)
        val basePath = rawPath ?: "remote.php/dav/files"
        val builder = serverUrl.toUri().buildUpon()
        val encodedPath = PathEncoder.encodePath(basePath).trim('/')
        return builder.appendEncodedPath(encodedPath).appendPath(username).build()
    }

    private fun buildUrl(context: Context, webdavFilePath: String?): HttpUrl {
        val encoded = PathEncoder.encodePath(webdavFilePath)
        // Plain string concatenation onto a base that ends in the user name with no trailing
        // slash. The path must therefore start with "/", as in "/Music/a.mp3" giving
        // ".../files/alice/Music/a.mp3".
        return "${getBaseUri(context)}$encoded".toHttpUrl()
    }

    override fun onSignOut(context: Context) {
        super.onSignOut(context)
        sharedClient = null
    }

    private fun getClient(context: Context): OkHttpClient {
        if (sharedClient == null) {
            val username = credentials.getUsername(context)
            val password = credentials.getAppPassword(context)
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                throw SourceAuthRequiredException("WebDAV auth details not configured.")
            }
            val auth = BasicAuth(username, password)
            sharedClient = OkHttpClient.Builder()
                .followRedirects(false)
                .authenticator(auth) // handle auth challenges
                .addInterceptor(auth)
                .build()
        }
        // Safe to assert non-null: the branch above either assigns the client or throws.
        return sharedClient!!
    }

    override fun getTitle(context: Context): String =
        context.getString(R.string.source_title_webdav)

    override fun getIconRes(): Int = R.drawable.source_webdav

    override fun getId(): String = "com.garrilin.ext.webdav"

    override fun getFolderLabel(context: Context): String =
        context.getString(R.string.source_title_webdav)

    override fun getFileUri(context: Context, fileId: String): Uri {
        val file = resolveFileUrl(fileId, false)
        return getBaseUri(context)
            .buildUpon()
            .appendEncodedPath(PathEncoder.encodePath(file))
            .build()
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    override fun getPermissions(
        context: Context,
        file: ItemSelector.FileSelector,
    ): Permissions {
        val fileUrl = resolveFileUrl(file.itemId, false)
        val client = getClient(context)
        val url = buildUrl(context, fileUrl)
        val webResource = DavResource(client, url)
        var permissions = Permissions.READ_ONLY
        try {
            // Each response in the multistatus overwrites the value, so the last one reported
            // decides. With no response, READ_ONLY is kept.
            webResource.propfind(1, CurrentUserPrivilegeSet.NAME) { response, _ ->
                permissions = Permissions.fromResponse(response)
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        return permissions
    }

    /**
     * Sends DELETE for the resource. A 404 counts as success, and any other outcome that is not
     * successful throws.
     */
    override fun ensureExists(
        context: Application,
        file: ItemSelector.FileSelector,
        isWriteAction: Boolean,
    ) {
        // Write actions need delete permission first, which costs an extra PROPFIND.
        if (isWriteAction) {
            val permissions = getPermissions(context, file)
            if (!permissions.canDelete) {
                throw PermissionException()
            }
        }
        val fileId = resolveFileUrl(file.itemId, false)
        val client = getClient(context)
        val url = buildUrl(context, fileId)
        val webResource = DavResource(client, url)
        var deleted = false
        try {
            webResource.delete { response ->
                deleted = response.isSuccessful
            }
        } catch (e: HttpException) {
            if (e.code != 404) {
                throw HttpStatusException(e.code, e)
            }
            // a file that is already gone counts as deleted
            deleted = true
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        if (!deleted) {
            throw NetworkException(null)
        }
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val file = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, file)
        val webResource = DavResource(client, url)
        var size = 0L
        try {
            webResource.propfind(1, GetContentLength.NAME) { response, _ ->
                size = if (response.contentLength > 0) response.contentLength else 0
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        return size
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    override fun uploadFile(
        context: Context,
        fileId: String,
        stream: FileInputStream,
        progress: ProgressReporter,
    ) {
        val file = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, file)
        val webResource = DavResource(client, url)
        var success = false
        try {
            // The whole file is read into memory before the PUT.
            val body = stream.readBytes().toRequestBody()
            val response = webResource.execute(PutCallback(body, webResource))
            response.use {
                // checkResponse runs first, so success is only recorded for a response it accepts.
                DavResource.checkResponse(it)
                success = it.isSuccessful
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        if (!success) {
            throw NetworkException(null)
        }
    }

    override fun renameItem(
        context: Application,
        newName: String,
        file: ItemSelector.FileSelector,
        isWriteAction: Boolean,
    ) {
        val fileId = file.itemId
        if (isWriteAction) {
            val permissions = getPermissions(context, file)
            if (!permissions.canRename) {
                throw PermissionException()
            }
        }
        val fileUrl = resolveFileUrl(fileId, false)
        // "/Music/a.mp3" renamed to "b.mp3" gives "/Music/b.mp3". The slash is added only when the
        // parent lacks one.
        val parent = File(fileUrl).parent
        val newFileUrl =
            parent?.let {
                (if (!it.endsWith("/")) "$it/" else it) + newName
            }

        // Downloaded files are refused before any network request.
        val isDownloaded = SongRepository.isDownloaded(fileId, getId())
        if (isDownloaded) {
            throw RenameException("Cannot rename downloaded file.")
        }
        val client = getClient(context)
        val from = buildUrl(context, fileUrl)
        val to = buildUrl(context, newFileUrl)
        val webResource = DavResource(client, from)
        var success = false
        var statusCode = 0
        // The new file id is the MD5 hex of the full destination URL. It is checked against
        // existing songs of this source before the MOVE, so a name clash fails without touching
        // the server.
        val fileHash = to.toString().md5Hex()
        val database = AppDatabase.instance
        val existingFile = database.getSongPathLower(fileHash, getId())
        if (existingFile != null) {
            throw RenameException("File with same name already exist.")
        }
        val baseRequest = Request.Builder()
            .method("MOVE", null)
            .header("Content-Length", "0")
            .header("Destination", to.toString())
        val response = webResource.execute(MoveCallback(baseRequest, webResource))
        response.use {
            DavResource.checkResponse(it)

            // a 207 Multi-Status answer to MOVE is treated as a failure
            if (it.code == 207) {
                throw HttpException(it)
            }
            val location = it.header("Location")
            // A Location header is resolved against the current URL. Without one, the requested
            // destination is used.
            val dest = webResource.location.resolve(location ?: to.toString())
            if (dest != null) {
                // update location on resource
                webResource.location = dest
            }
            success = it.isSuccessful
            statusCode = it.code
        }

        if (!success) {
            throw HttpStatusException(statusCode, null)
        }

        // Order matters here. The path is updated under the old id. Then file_id is switched to
        // the hash. The file_name update then matches on the hash, so it depends on the previous
        // update having run.
        database.updateSongPathLower(fileId, getId(), newFileUrl)
        val fileIdValues = ContentValues()
        fileIdValues.put("file_id", fileHash)
        database.writableDatabase.update(
            "my_songs",
            fileIdValues,
            "file_id = ? AND source_id = ?",
            arrayOf(fileId, getId()),
        )
        val fileNameValues = ContentValues()
        fileNameValues.put("file_name", newName)
        database.writableDatabase.update(
            "my_songs",
            fileNameValues,
            "file_id = ? AND source_id = ?",
            arrayOf(fileHash, getId()),
        )
        // Album art is renamed to match the new id, e.g. "abc.jpg" becomes "<hash>.jpg". Failures
        // are only logged because the MOVE and database updates have already happened.
        try {
            val oldArtFile = AlbumArtUtils.getAlbumArtUri(fileId, getId()).toFile()
            if (oldArtFile.exists()) {
                val oldArtExt = oldArtFile.name.substringAfterLast('.', "")
                val newArtName = "$fileHash.$oldArtExt"
                val newArtFile = File(oldArtFile.parent, newArtName)
                oldArtFile.renameTo(newArtFile)
            }
        } catch (e: Exception) {
            logError("WebDAV", e)
        }
    }

    private fun listFiles(
        context: Context,
        client: OkHttpClient,
        url: HttpUrl?,
        cb: FileProvider2.FileCallback,
        modifiedAt: Long? = null,
    ): ArrayList<Any> {
        val result = ArrayList<Any>()
        // A null url lists the user's root "/".
        val httpRoot = url ?: buildUrl(context, "/")
        val resource = DavResource(client, httpRoot)
        try {
            resource.propfind(
                1,

                // properties to request from PROPFIND
                GetETag.NAME,
                DisplayName.NAME,
                GetContentType.NAME,
                GetContentLength.NAME,
                ResourceType.NAME,
                ResourceId.NAME,
                GetLastModified.NAME,
                LastAccessed.NAME,
                CurrentUserPrivilegeSet.NAME,
                listener = WebDavEntryHandler(
                    rootUrl = httpRoot,
                    baseUrl = url,
                    modifiedAt = modifiedAt,
                    files = result,
                    context = context,
                    client = client,
                    callback = cb,
                ),
            )
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        return result
    }

    /**
     * A singleton instance of WebDavSource for global access.
     */
    companion object {
        /**
         * One client shared by every instance. It is dropped on sign-out and credential changes so
         * the next getClient builds one with the new credentials.
         */
        private var sharedClient: OkHttpClient? = null

        private val instance = WebDavSource(SourcePreferences("com.garrilin.ext.webdav.prefs"))

        val fileProvider = object : FileProvider2 {
            override suspend fun requestFiles(context: Context, callback: FileProvider2.FileCallback) {
                withContext(Dispatchers.IO) {
                    val client = instance.getClient(context)
                    val files = instance.listFiles(
                        context = context,
                        client = client,
                        url = null,
                        cb = callback,
                    )
                    callback.onResult(files)
                    // The token is the wall-clock time in milliseconds after the listing finished.
                    // requestChanges passes it back as modifiedAt.
                    val nextToken = System.currentTimeMillis().toString()
                    instance.prefs.setLastPageToken(context, nextToken)
                    logDebug("WebDAV", "Request Files Complete")
                }
            }

            override suspend fun requestChanges(context: Context, callback: FileProvider2.FileCallback) {
                // Callers of requestChanges must pass a ChangesUpdateListener, otherwise the cast
                // throws.
                val changesCallback = callback as ChangesUpdateListener
                withContext(Dispatchers.IO) {
                    val lastToken = instance.prefs.getLastPageToken(context)
                    // With no stored token, a full listing is done instead and it sets the token.
                    if (lastToken == null) {
                        requestFiles(context, changesCallback)
                        return@withContext
                    }
                    val client = instance.getClient(context)
                    // A token that is not a number gives null, which lists the same way
                    // requestFiles does.
                    val storedTime = lastToken.toLongOrNull()
                    val files = instance.listFiles(
                        context = context,
                        client = client,
                        url = null,
                        cb = changesCallback,
                        modifiedAt = storedTime,
                    )
                    changesCallback.onUpdate(files)
                    val nextToken = System.currentTimeMillis().toString()
                    instance.prefs.setLastPageToken(context, nextToken)
                }
            }
        }
    }
}
