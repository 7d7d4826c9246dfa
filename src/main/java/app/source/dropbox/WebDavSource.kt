/*
 * Connects the music library to a WebDAV server by building request URLs from the stored server
 * settings and sending PROPFIND, DELETE, PUT and MOVE through DavResource on one cached,
 * authenticated OkHttpClient. Library HttpExceptions become HttpStatusException with the same
 * code, and other failures become NetworkException. The companion's file provider lists the whole
 * tree on the first sync and stores the listing's start time as a token. Later change requests
 * pass that time back to the same listing as a lower date bound. A rename also rewrites the song's
 * stored path, file id, file name and cached album art, so local records follow the server.
 * Clearing sharedClient on sign-out or a credential change makes the next getClient build a client
 * with the new login.
 */
package app.source.dropbox

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import androidx.core.net.toUri
import app.R
import app.menu.dispatch.md5Hex
import app.util.AppUtil
import app.util.Logger2
import dav.BasicAuth
import dav.DavResource
import app.db.AppDatabase
import dav.exception.HttpException
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.DriveItem
import music.requests.Permissions
import okhttp3.Credentials
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import source.util.SourcePreferences
import dav.property.CurrentUserPrivilegeSet
import dav.property.DisplayName
import dav.property.GetContentLength
import dav.property.GetContentType
import dav.property.GetETag
import dav.property.GetLastModified
import dav.property.LastAccessed
import dav.property.ResourceId
import dav.property.ResourceType
import app.repository.SongRepository
import app.source.FileProvider2
import app.sync.retrieval.ChangesUpdateListener
import app.source.SourceException.HttpStatusException
import app.source.SourceException.NetworkException
import app.source.SourceException.PermissionException
import app.source.SourceException.SourceWriteException
import app.source.SourceException.AuthException

/**
 * Every request here goes through getBaseUri or getClient, so a server URL, a username and an app
 * password must all be stored before any call succeeds.
 */
class WebDavSource(prefs: SourcePreferences) : BaseWebDav(prefs) {

    override val fileProvider: FileProvider2
        get() = Companion.fileProvider

    @Throws(AuthException::class)
    override fun getAuthHeader(context: Context): String {
        val username = credentials.getUsername(context)
        val password = credentials.getAppPassword(context)
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            throw AuthException("WebDAV auth details not configured.")
        }
        return Credentials.basic(username, password)
    }

    /**
     * Validation runs on Dispatchers.IO, so callers may suspend here from the main thread.
     */
    override suspend fun validateCredentials(context: Context) =
        withContext(Dispatchers.IO) {
            WebDavValidateCredentials(context).validate()
        }

    fun isSignInSupported(): Boolean = true

    /**
     * Dropping the cached client makes the next getClient call read the credentials again; the
     * context is not used.
     */
    fun onCredentialsChanged(context: Context) {
        sharedClient = null
    }

    private fun getBaseUri(context: Context): Uri {
        val serverUrl = credentials.getServerUrl(context)
        val username = credentials.getUsername(context)
        if (serverUrl.isNullOrBlank() || username.isNullOrBlank()) {
            throw AuthException("WebDAV auth details not configured.")
        }
        val rawPath = credentials.getWebDavPath(context)
        val basePath = rawPath ?: "remote.php/dav/files"
        val builder = serverUrl.toUri().buildUpon()
        // Everything except "/" is percent-encoded, and the outer slashes are trimmed, so a stored
        // "/dav/files/" is appended as "dav/files" without doubled separators.
        val encodedPath = Uri.encode(basePath, "/").trim('/')
        // appendPath encodes the username as a single segment, so a "/" inside it cannot add a
        // path level.
        return builder.appendEncodedPath(encodedPath).appendPath(username).build()
    }

    /**
     * Adds no separator, so webdavFilePath must start with "/". Example: "/Music/a b.mp3" becomes
     * ".../alice/Music/a%20b.mp3". toHttpUrl throws IllegalArgumentException if the joined string
     * is not a valid http or https URL.
     */
    internal fun buildUrl(context: Context, webdavFilePath: String?): HttpUrl {
        val encoded = Uri.encode(webdavFilePath, "/")
        return "${getBaseUri(context)}$encoded".toHttpUrl()
    }

    override fun signOut(context: Context) {
        super.signOut(context)
        sharedClient = null
    }

    /**
     * Builds the client lazily once and reuses it until signOut or onCredentialsChanged clears the
     * shared field.
     */
    internal fun getClient(context: Context): OkHttpClient {
        var client = sharedClient
        if (client == null) {
            val username = credentials.getUsername(context)
            val password = credentials.getAppPassword(context)
            if (username.isNullOrBlank() || password.isNullOrBlank()) {
                throw AuthException("WebDAV auth details not configured.")
            }
            val auth = BasicAuth(username, password)
            // Redirects are not followed, and the same BasicAuth object is registered both as the
            // authenticator and as an interceptor.
            client = OkHttpClient.Builder()
                .followRedirects(false)
                .authenticator(auth) // handle auth challenges
                .addInterceptor(auth)
                .build()
            sharedClient = client
        }
        // The local copy stays non-null even if the shared field is cleared meanwhile.
        return client
    }

    override fun getTitle(context: Context): String =
        context.getString(R.string.source_title_webdav)

    override val iconRes: Int
        get() = R.drawable.source_webdav

    override val id: String
        get() = "com.garrilin.ext.webdav"

    override fun getDescription(context: Context): String =
        context.getString(R.string.source_title_webdav)

    /**
     * Gives the same location as buildUrl but goes through Uri.Builder, so leading slashes on the
     * resolved path are trimmed to join it under the username segment.
     */
    override fun artworkUri(context: Context, fileId: String): Uri {
        val file = resolveFileUrl(fileId, false)
        return getBaseUri(context)
            .buildUpon()
            .appendEncodedPath(Uri.encode(file, "/").trimStart('/'))
            .build()
    }

    /**
     * Sends a depth-1 PROPFIND that asks only for the current-user privilege set. The callback
     * runs once per response, so the last response delivered decides the result, and READ_ONLY
     * stays if none arrives.
     */
    @Throws(HttpStatusException::class, NetworkException::class)
    override fun getPermissions(
        context: Context,
        fileId: String,
    ): Permissions {
        val fileUrl = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, fileUrl)
        val webResource = DavResource(client, url)
        var permissions = Permissions.READ_ONLY
        try {
            webResource.propfind(1, CurrentUserPrivilegeSet.name) { response, _ ->
                permissions = permissionsOf(response)
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        return permissions
    }

    /**
     * The privileges the server reports for the signed-in user (RFC 3744). A server without
     * WebDAV ACL reports none; it then decides each request itself, so full access is assumed.
     */
    private fun permissionsOf(response: dav.Response): Permissions {
        val privileges = response[CurrentUserPrivilegeSet::class.java]
            ?: return Permissions.FULL_ACCESS
        // The write-content privilege fills two positions, and the fourth is granted by either
        // unbind or write-content, so a user who can write but not unbind still gets it.
        return Permissions(
            privileges.mayRead,
            privileges.mayWriteContent,
            privileges.mayWriteContent,
            privileges.mayUnbind || privileges.mayWriteContent,
            privileges.mayRead
        )
    }

    /**
     * With checkPermission set, an extra PROPFIND runs first and a missing delete right throws
     * PermissionException before any DELETE is sent.
     */
    override fun delete(
        application: Application,
        fileId: String,
        checkPermission: Boolean,
    ) {
        val context = application
        if (checkPermission) {
            val permissions = getPermissions(context, fileId)
            if (!permissions.canDelete) {
                throw PermissionException()
            }
        }
        val filePath = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, filePath)
        val webResource = DavResource(client, url)
        var deleted = false
        try {
            webResource.delete { response ->
                deleted = response.isSuccessful
            }
        } catch (e: HttpException) {
            // Only 404 is forgiven, so deleting the same file twice succeeds, while every other
            // status becomes HttpStatusException.
            if (e.code != 404) {
                throw HttpStatusException(e.code, e)
            }
            // a file that is already gone counts as deleted
            deleted = true
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        // A response that raised no exception but was not successful still fails, with
        // NetworkException carrying no cause.
        if (!deleted) {
            throw NetworkException(null)
        }
    }

    /**
     * Reads the content length through PROPFIND and returns 0 when the property is missing or not
     * positive. When several responses arrive, the last one wins.
     */
    @Throws(HttpStatusException::class, NetworkException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val file = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, file)
        val webResource = DavResource(client, url)
        var size = 0L
        try {
            webResource.propfind(1, GetContentLength.name) { response, _ ->
                val contentLength = response[GetContentLength::class.java]?.contentLength ?: 0
                size = if (contentLength > 0) contentLength else 0
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        } catch (e: Exception) {
            throw NetworkException(e)
        }
        return size
    }

    @Throws(HttpStatusException::class, NetworkException::class)
    override fun upload(
        context: Context,
        fileId: String,
        stream: FileInputStream,
        onProgress: (Int) -> Unit,
    ) {
        val file = resolveFileUrl(fileId, false)
        val client = getClient(context)
        val url = buildUrl(context, file)
        val webResource = DavResource(client, url)
        var success = false
        try {
            // The whole stream is read into memory before the PUT, so memory use grows with the
            // file size.
            val body = stream.readBytes().toRequestBody()
            webResource.put(body) {
                // put checks the response first, so success is only recorded for a response it
                // accepts.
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

    /**
     * Runs its checks in this order: permission, downloaded state, duplicate target, then the
     * server MOVE. Local rows change only after the move succeeds, so a refused or failed move
     * leaves the database as it was. Exceptions other than HttpException from the move propagate
     * unchanged.
     */
    override fun rename(
        application: Application,
        newName: String,
        fileId: String,
        checkPermission: Boolean,
    ) {
        val context = application
        if (checkPermission) {
            val permissions = getPermissions(context, fileId)
            if (!permissions.canRename) {
                throw PermissionException()
            }
        }
        val fileUrl = resolveFileUrl(fileId, false)
        // The new path keeps the old parent directory. Example: "/Music/old.mp3" renamed to
        // "new.mp3" gives "/Music/new.mp3", and a file at "/old.mp3" gets parent "/" and becomes
        // "/new.mp3".
        val parent = File(fileUrl).parent
        val newFileUrl =
            parent?.let {
                (if (!it.endsWith("/")) "$it/" else it) + newName
            }

        val isDownloaded = SongRepository.isDownloaded(fileId, id)
        if (isDownloaded) {
            throw SourceWriteException("Cannot rename downloaded file.")
        }
        val client = getClient(context)
        val from = buildUrl(context, fileUrl)
        val to = buildUrl(context, newFileUrl)
        val webResource = DavResource(client, from)
        var success = false
        var statusCode = 0
        // The new file id is the MD5 hex of the full destination URL string. It is looked up
        // before contacting the server, so a name collision aborts the rename without a request.
        val fileHash = to.toString().md5Hex()
        val database = AppDatabase.SqlHelpers.instance
        val existingFile = database.getSongPathLower(fileHash, id)
        if (existingFile != null) {
            throw SourceWriteException("File with same name already exist.")
        }
        try {
            // move checks the response and treats a 207 Multi-Status answer as a failure; the
            // resource's location becomes the destination.
            webResource.move(to, false) {
                success = it.isSuccessful
                statusCode = it.code
            }
        } catch (e: HttpException) {
            throw HttpStatusException(e.code, e)
        }

        // A response with no exception but no success is reported with the status code captured in
        // the callback.
        if (!success) {
            throw HttpStatusException(statusCode, null)
        }

        // This lookup is keyed by the old fileId, so it must run before the file_id update below
        // replaces that id.
        database.updateSongPathLower(fileId, id, newFileUrl)
        val fileIdValues = ContentValues()
        fileIdValues.put("file_id", fileHash)
        database.writableDatabase.update(
            "my_songs",
            fileIdValues,
            "file_id = ? AND source_id = ?",
            arrayOf(fileId, id),
        )
        val fileNameValues = ContentValues()
        fileNameValues.put("file_name", newName)
        // This update matches on fileHash because the previous statement has already replaced the
        // old file_id with it.
        database.writableDatabase.update(
            "my_songs",
            fileNameValues,
            "file_id = ? AND source_id = ?",
            arrayOf(fileHash, id),
        )
        // Cached art is renamed to the new hash and keeps its extension, for example "<hash>.jpg".
        // Failures are only logged because the server and database are already changed.
        try {
            val oldArtFile = AppUtil.getAlbumArtUri(fileId, id).toFile()
            if (oldArtFile.exists()) {
                val oldArtExt = oldArtFile.name.substringAfterLast('.', "")
                val newArtName = "$fileHash.$oldArtExt"
                val newArtFile = File(oldArtFile.parent, newArtName)
                oldArtFile.renameTo(newArtFile)
            }
        } catch (e: Exception) {
            Logger2.logError("WebDAV", e)
        }
    }

    /**
     * Runs one depth-1 PROPFIND for the given folder, or for "/" when url is null. The handler
     * receives result as its entry list, and that list is returned. requestUrl is passed as given,
     * so it stays null for the root, while baseUrl always holds the resolved URL.
     */
    internal fun listFiles(
        context: Context,
        client: OkHttpClient,
        url: HttpUrl?,
        cb: FileProvider2.FileCallback,
        modifiedAt: Long? = null,
    ): ArrayList<DriveItem> {
        val result = ArrayList<DriveItem>()
        val httpRoot = url ?: buildUrl(context, "/")
        val resource = DavResource(client, httpRoot)
        try {
            resource.propfind(
                1,

                // properties to request from PROPFIND
                GetETag.name,
                DisplayName.name,
                GetContentType.name,
                GetContentLength.name,
                ResourceType.name,
                ResourceId.name,
                GetLastModified.name,
                LastAccessed.name,
                CurrentUserPrivilegeSet.name,
                callback = WebDavEntryHandler(
                    baseUrl = httpRoot,
                    requestUrl = url,
                    minDate = modifiedAt,
                    entries = result,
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
         * Lives in the companion, so every WebDavSource object shares this one client and clearing
         * it from any of them affects all.
         */
        internal var sharedClient: OkHttpClient? = null

        /**
         * The file provider below always works through this instance and its preferences.
         */
        val instance = WebDavSource(SourcePreferences("com.garrilin.ext.webdav.prefs"))

        val fileProvider = object : FileProvider2 {
            override suspend fun requestFiles(context: Context, callback: FileProvider2.FileCallback) {
                withContext(Dispatchers.IO) {
                    val client = instance.getClient(context)
                    // The token is the wall-clock time in milliseconds before the listing started.
                    // requestChanges passes it back as modifiedAt.
                    val nextToken = System.currentTimeMillis().toString()
                    val files = instance.listFiles(
                        context = context,
                        client = client,
                        url = null,
                        cb = callback,
                    )
                    // The token is saved only after the listing and the update both succeed. If
                    // listFiles throws, the previous token stays and the next sync covers the same
                    // period again.
                    callback.onUpdate(files)
                    instance.prefs.setLastPageToken(context, nextToken)
                    Logger2.debug("WebDAV", "Request Files Complete")
                }
            }

            override suspend fun requestChanges(context: Context, callback: FileProvider2.FileCallback) {
                // The cast throws ClassCastException if the caller passes any other kind of
                // FileCallback.
                val changesCallback = callback as ChangesUpdateListener
                withContext(Dispatchers.IO) {
                    val lastToken = instance.prefs.getLastPageToken(context)
                    // With no stored token yet, a full listing runs instead and stores the first
                    // token.
                    if (lastToken == null) {
                        requestFiles(context, changesCallback)
                        return@withContext
                    }
                    val client = instance.getClient(context)
                    // A token that does not parse as a number yields null, so the listing runs
                    // without a date bound.
                    val storedTime = lastToken.toLongOrNull()
                    // The time is taken before the listing starts, so any change made while it
                    // runs has a later timestamp than the stored token.
                    val nextToken = System.currentTimeMillis().toString()
                    val files = instance.listFiles(
                        context = context,
                        client = client,
                        url = null,
                        cb = changesCallback,
                        modifiedAt = storedTime,
                    )
                    changesCallback.onUpdate(files)
                    instance.prefs.setLastPageToken(context, nextToken)
                }
            }
        }
    }
}
