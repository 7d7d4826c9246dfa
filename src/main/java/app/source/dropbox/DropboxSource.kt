/*
 * Connects the app's cloud-source interface to Dropbox through the Dropbox Java SDK. A singleton
 * holds one lazily built request config, one client and one credential, loaded on first use from
 * the stored credential string or from the result of the SDK's Android sign-in flow. Listing walks
 * the recursive folder listing page by page, turns each entry into a DriveItem for a FileCallback,
 * and saves each page cursor so a later change sync resumes where the last page ended. Write,
 * permission, size, artwork and account calls all get their client from getApiClient. Streaming
 * pairs getFileUri with headers, which carry the token and the file path, and signOut clears every
 * cached object so the next call reloads from preferences.
 */
package app.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import music.requests.Account
import music.requests.DriveItem
import music.requests.Permissions
import app.source.CloudSource
import app.source.CloudSource.CloudLoginResult
import app.source.FileProvider2
import app.source.FileProvider2.FileCallback
import app.source.SourceException
import app.sync.retrieval.ChangesUpdateListener
import app.sync.retrieval.FilesUpdateListener
import app.ui.songs.BaseActivity
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import com.dropbox.core.BadResponseCodeException
import com.dropbox.core.DbxException
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.NetworkIOException
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.json.JsonReadException
import com.dropbox.core.oauth.DbxCredential
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.DeletedMetadata
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListRevisionsErrorException
import com.dropbox.core.v2.files.ListRevisionsMode
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.ThumbnailSize
import com.dropbox.core.v2.files.WriteMode
import com.garrilin.MainApplication
import com.garrilin.R
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import source.util.SourcePreferences

object DropboxSource : CloudSource {
    /**
     * Preference store for this source: it holds the serialized credential, user id, last listing
     * cursor, cached account, enabled flag and access type.
     */
    val prefs = SourcePreferences("com.garrilin.ext.dropbox.prefs")

    /**
     * Client built once, by setCredential, from the first credential that is loaded; it is reset
     * only by signOut.
     */
    private var clientCache: DbxClientV2? = null

    /**
     * Holds the DbxRequestConfig built by getDropboxClient, so every client and token refresh
     * shares one OkHttp stack with the redirect interceptor.
     */
    private var apiClient: DbxRequestConfig? = null

    /**
     * In-memory copy of the account, filled from preferences or the network by getAccount.
     */
    private var accountCache: Account? = null

    override val id: String
        get() = "com.garrilin.ext.dropbox"
    override val iconRes: Int
        get() = R.drawable.ic_dropbox

    override fun isOfflineCapable(): Boolean = false

    override fun skipsMetadataRetrieval(): Boolean = false

    private fun setCredential(credential: DbxCredential) {
        // The stored expiry is dropped (-1), so the token is refreshed whenever it is requested
        this.credential = DbxCredential(credential.accessToken, -1L, credential.refreshToken, credential.appKey, null)
        // A later credential only replaces the credential field; the existing client keeps the one
        // it was built with until signOut nulls clientCache.
        if (clientCache == null) {
            val client = getDropboxClient()
            clientCache = DbxClientV2(client, this.credential!!)
        }
    }

    /**
     * Set only by setCredential and read by getAccessToken, which refreshes it in place.
     */
    private var credential: DbxCredential? = null

    override fun getTitle(context: Context): String {
        return context.getString(R.string.provider_dropbox)
    }

    override fun getDescription(context: Context): String {
        return getTitle(context)
    }

    /**
     * Returns null when nothing is stored and the sign-in flow has produced no credential, so
     * callers must treat null as signed out.
     */
    fun getApiClient(context: Context): DbxClientV2? {
        if (clientCache == null) {
            loadCredential(context.applicationContext)
        }
        return clientCache
    }

    @Throws(
        FileNotFoundException::class,
        SourceException.HttpStatusException::class,
        SourceException.SourceWriteException::class
    )
    override fun upload(
        context: Context,
        fileId: String,
        stream: FileInputStream,
        onProgress: (Int) -> Unit
    ) {
        // With no client this skips the try block and ends in the generic write failure.
        val client = getApiClient(context)
        if (client != null) {
            try {
                // available() on a FileInputStream gives the bytes left in the file, which the
                // progress listener uses as the total.
                val length = stream.available()
                client.files().uploadBuilder(fileId)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(stream, UploadProgressListener(length, onProgress))
                return
            } catch (e: BadResponseCodeException) {
                val statusCode = e.statusCode
                if (statusCode == 404) {
                    throw FileNotFoundException("id = $fileId")
                } else {
                    throw SourceException.HttpStatusException(statusCode, e)
                }
            } catch (ex: Exception) {
                Logger2.logError("Dropbox", ex)
            }
        }
        throw SourceException.SourceWriteException(context.getString(R.string.write_failed), 2)
    }

    /**
     * Sends one onUpdate per listing page: a null cursor starts a full recursive listing of the
     * root, including deleted entries, and a saved cursor returns only the changes since that
     * page.
     */
    suspend fun listFiles(
        context: Context,
        client: DbxClientV2,
        cursor: String?,
        updateListener: FileCallback
    ) {
        var result = if (cursor == null) {
            client.files().listFolderBuilder("")
                .withRecursive(true)
                .withIncludeDeleted(true)
                .start()
        } else {
            client.files().listFolderContinue(cursor)
        }
        // Folders seen so far, kept across pages so children on later pages still find their
        // parent; a parent is found only if its folder entry came earlier in the listing.
        val parents = ArrayList<FolderMetadata>()

        while (true) {
            val items = ArrayList<DriveItem>()
            for (metadata in result.entries) {
                if (metadata !is DeletedMetadata) {
                    // The parent is looked up before this entry is added, so a folder never finds
                    // itself as its own parent.
                    val parent = parents.findById(metadata)
                    if (metadata is FolderMetadata && !parents.contains(metadata)) {
                        parents.add(metadata)
                    }
                    val parentId = parent?.id
                    val file = when (metadata) {
                        is FileMetadata -> if (AppUtil.isAudioFile(metadata.name)) {
                            DriveItem.FileItem(
                                metadata.id,
                                metadata.pathLower,
                                metadata.name,
                                null,
                                null,
                                parentId,
                                metadata.size,
                                metadata.sharingInfo == null,
                                metadata.serverModified.time,
                                metadata.clientModified.time,
                                false,
                                null,
                                false
                            )
                        } else {
                            null
                        }

                        is FolderMetadata -> DriveItem.FolderItem(
                            metadata.id,
                            metadata.pathLower,
                            metadata.name,
                            null,
                            null,
                            parentId,
                            metadata.sharingInfo == null,
                            false
                        )

                        else -> null
                    }
                    if (file != null) items.add(file)
                } else {
                    // A deleted entry with no path is skipped entirely.
                    val path = metadata.pathLower ?: continue
                    items.add(DriveItem.TrashPathItem(path))
                    // While syncing changes, the revisions of a deleted entry are looked up as well
                    if (cursor != null) {
                        // Revision lookups ask for up to 10 file ids that existed at this path, so
                        // the sync can mark those ids as soft-deleted even when the item was moved
                        // rather than removed.
                        val revisionItems = ArrayList<DriveItem>()
                        try {
                            val revisions = client.files().listRevisionsBuilder(path)
                                .withMode(ListRevisionsMode.ID)
                                .withLimit(10L)
                                .start()
                            if (revisions.isDeleted) {
                                if (revisions.entries.isEmpty()) {
                                    Logger2.debug("Dropbox", "No entries found at $path")
                                } else {
                                    for (entry in revisions.entries) {
                                        revisionItems.add(
                                            DriveItem.SoftDeletedItem(entry.id, DriveItem.ItemScope.ALL)
                                        )
                                    }
                                }
                            } else {
                                // This throw is caught by the generic handler below and only
                                // logged, so a path that still exists adds no revision items.
                                throw IllegalStateException("$path is not deleted or moved")
                            }
                        } catch (e: ListRevisionsErrorException) {
                            val error = e.errorValue
                            if (error.isPath) {
                                val lookupError = error.pathValue
                                // When the path has never held a file, the item is removed by path
                                // instead of by id.
                                if (lookupError != null && lookupError.isNotFound) {
                                    Logger2.error("Dropbox", "$path not found")
                                    revisionItems.add(DriveItem.DeleteByPathItem(path))
                                } else {
                                    Logger2.logError("Dropbox", e)
                                }
                            } else {
                                Logger2.logError("Dropbox", e)
                            }
                        } catch (e: Exception) {
                            Logger2.logError("Dropbox", e)
                        }
                        items.addAll(revisionItems)
                    }
                }
            }
            // Items go to the listener before the cursor is saved, so if onUpdate throws the
            // page's cursor is never stored and a later sync repeats that page.
            updateListener.onUpdate(items)
            prefs.setLastPageToken(context, result.cursor)
            if (!result.hasMore) {
                break
            } else {
                // Continuing with the page's cursor fetches the next page of the same listing.
                result = client.files().listFolderContinue(result.cursor)
            }
        }
    }

    /**
     * Finds an entry's parent folder by path. For "/music/album/song.mp3" named "Song.mp3", the
     * parent path is "/music/album", and a folder whose pathLower equals that is returned; a root
     * item like "/a.mp3" yields "" and so no parent.
     */
    private fun List<FolderMetadata>.findById(metadata: Metadata): FolderMetadata? {
        val parentPath = metadata.pathLower?.mapPathLike(metadata.name.lowercase())
        return find { it.pathLower == parentPath }
    }

    private fun String.mapPathLike(lowerName: String) = removeSuffix("/$lowerName")

    @Throws(DbxException::class)
    fun getAccessToken(context: Context): String? {
        if (credential == null) {
            loadCredential(context.applicationContext)
        }
        val credential = credential ?: return null
        if (credential.aboutToExpire()) {
            Logger2.debug("Dropbox", "Refreshing Access Token")
            credential.refresh(getDropboxClient())
        }
        return credential.accessToken
    }

    override fun hasArtworkUri(): Boolean = true

    /**
     * Returns a temporary direct link to the file; any failure, including having no client, gives
     * null.
     */
    override fun artworkUri(context: Context, fileId: String): Uri? {
        val link = try {
            getApiClient(context)?.files()?.getTemporaryLink(fileId)?.link
        } catch (e: Exception) {
            null
        }
        return link?.let { Uri.parse(it) }
    }

    /**
     * Downloads a 256x256 thumbnail; a missing client raises inside the try, so it, like any
     * download error, is logged and null is returned.
     */
    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        var response: ByteArray? = null
        try {
            val client = getApiClient(context)!!
            val downloader = client.files().getThumbnailBuilder(fileId)
                .withSize(ThumbnailSize.W256H256)
                .start()
            downloader.use {
                val inputStream = it.inputStream
                response = inputStream.readBytes()
            }
        } catch (ex: Exception) {
            Logger2.logError("Dropbox", ex)
        }
        return response
    }

    @WorkerThread
    override fun getAccount(context: Context): Account? {
        val client = getApiClient(context)
        if (accountCache == null) {
            accountCache = prefs.getUserAccount(context)
        }
        if (accountCache == null && client != null) {
            val info = try {
                client.users().currentAccount
            } catch (e: Exception) {
                Logger2.logError("Dropbox", e)
                null
            }
            if (info != null) {
                accountCache = Account(
                    "com.garrilin.ext.dropbox",
                    info.name.displayName,
                    info.email,
                    info.profilePhotoUrl?.let { Uri.parse(it) })
                prefs.setUserAccount(context, accountCache!!)
            }
        }

        return accountCache
    }

    /**
     * Builds the shared request config once, with the SDK's default timeouts in milliseconds and
     * the ServerRedirect interceptor on every request.
     */
    fun getDropboxClient(): DbxRequestConfig {
        if (apiClient == null) {
            val timeUnit = TimeUnit.MILLISECONDS
            val httpClient =
                OkHttp3Requestor(
                    OkHttpClient.Builder().connectTimeout(HttpRequestor.DEFAULT_CONNECT_TIMEOUT_MILLIS, timeUnit)
                        .readTimeout(HttpRequestor.DEFAULT_READ_TIMEOUT_MILLIS, timeUnit)
                        .writeTimeout(HttpRequestor.DEFAULT_READ_TIMEOUT_MILLIS, timeUnit)
                        .addInterceptor(ServerRedirect).build()
                )
            apiClient = DbxRequestConfig.newBuilder("com.garrilin").withHttpRequestor(httpClient).build()
        }
        return apiClient!!
    }

    /**
     * Builds headers for a download request: the bearer token and a JSON argument such as {"path":
     * fileId}, which is how the endpoint from getFileUri knows the file.
     */
    override fun headers(context: Context, fileId: String): Map<String, String> {
        val argMap = JSONObject()
        argMap.put("path", fileId)
        val accessToken = try {
            getAccessToken(context)
        } catch (e: NetworkIOException) {
            throw SourceException.NetworkException(e)
        } catch (e: SocketException) {
            throw SourceException.NetworkException(e)
        } catch (e: UnknownHostException) {
            throw SourceException.NetworkException(e)
        } catch (e: Exception) {
            null
        }
        if (accessToken != null) {
            return mapOf(
                "Authorization" to "Bearer $accessToken",
                "Dropbox-API-Arg" to argMap.toString(),
            )
        } else {
            throw SourceException.AuthException("accessToken is null", null, 5)
        }
    }

    override val fileProvider: FileProvider2 = DropboxFileProvider()

    class DropboxFileProvider : FileProvider2 {

        // Starts a full listing from a null cursor; a callback that is not a FilesUpdateListener
        // throws ClassCastException, and with no client nothing is sent.
        override suspend fun requestFiles(context: Context, callback: FileCallback) {
            val listener = callback as FilesUpdateListener
            withContext(Dispatchers.IO) {
                getApiClient(context)?.let {
                    listFiles(context, it, null, listener)
                }
            }
        }

        override suspend fun requestChanges(context: Context, callback: FileCallback) {
            val listener = callback as ChangesUpdateListener
            withContext(Dispatchers.IO) {
                getApiClient(context)?.let {
                    // If no cursor was ever saved this is null and the call becomes a full
                    // listing.
                    val cursor = prefs.getLastPageToken(context)
                    listFiles(context, it, cursor, listener)
                }
            }
        }
    }

    /**
     * Moves the item within its own folder under newName; with autorename on, a name clash gets a
     * different name instead of an error.
     */
    override fun rename(
        application: Application, newName: String, fileId: String, checkPermission: Boolean
    ) {
        val id = fileId

        if (checkPermission && !getPermissions(application, fileId).canRename) {
            throw SourceException.PermissionException(application.getString(R.string.move_access_denied), 2)
        }

        val client = getApiClient(application)

        if (client != null) {
            try {
                val metadata = client.files().getMetadata(id)

                // Removes the lowercased name from the lowercased path and appends the new name:
                // "/music/old.mp3" with name "Old.mp3" and newName "New.mp3" gives
                // "/music/New.mp3", with the folder part lowercased.
                val target = metadata.pathLower?.removeSuffix(metadata.name.lowercase())?.plus(newName)

                client.files().moveV2Builder(id, target).withAutorename(true).start()
                return
            } catch (e: BadResponseCodeException) {
                Logger2.logError("Dropbox", e)
                if (e.statusCode == 404) {
                    throw FileNotFoundException("id = $id")
                }
            } catch (e: Exception) {
                Logger2.logError("Dropbox", e)
            }
        }

        throw SourceException.SourceWriteException(application.getString(R.string.write_failed), 2)
    }

    override fun delete(
        application: Application, fileId: String, checkPermission: Boolean,
    ) {

        // An item the permission check cannot find is taken as already gone, so delete returns
        // without error.
        if (checkPermission) {
            val permissions = try {
                getPermissions(application, fileId)
            } catch (e: FileNotFoundException) {
                Logger2.logError("Dropbox", e)
                return
            }
            if (!permissions.canDelete) {
                throw SourceException.PermissionException(application.getString(R.string.delete_access_denied), 2)
            }
        }

        val client = getApiClient(application)

        if (client != null) {
            try {
                client.files().deleteV2(fileId)
                return
            } catch (e: BadResponseCodeException) {
                Logger2.logError("Dropbox", e)
                // A 404 from the delete call is also treated as success.
                if (e.statusCode == 404) {
                    return
                }
            } catch (e: Exception) {
                Logger2.logError("Dropbox", e)
            }
        }

        throw SourceException.SourceWriteException(application.getString(R.string.write_failed), 2)
    }

    @Throws(
        FileNotFoundException::class,
        SourceException.AuthException::class,
        SourceException.HttpStatusException::class,
        SourceException.NetworkException::class
    )
    /**
     * Returns NO_ACCESS when setup is needed or no client exists, READ_ONLY when the access type
     * allows only reads, and otherwise asks for the item's metadata.
     */
    override fun getPermissions(context: Context, fileId: String): Permissions {
        val id = fileId

        if (!needsSetup(context)) {
            if (isReadOnly(context)) {
                return Permissions.READ_ONLY
            }

            val client = getApiClient(context)

            if (client != null) {
                val metadata = try {
                    client.files().getMetadata(id)
                } catch (e: BadResponseCodeException) {
                    Logger2.logError("Dropbox", e)

                    val statusCode = e.statusCode
                    if (statusCode == 404) {
                        throw FileNotFoundException("id = $id")
                    } else {
                        throw SourceException.HttpStatusException(statusCode, e)
                    }
                } catch (e: InvalidAccessTokenException) {
                    // An invalid token is reported as an auth error with code 3, and every other
                    // non-HTTP failure as a network error.
                    throw SourceException.AuthException(null, e, 3)
                } catch (e: Exception) {
                    throw SourceException.NetworkException(e)
                }

                // Items with no sharing info count as unlocked; metadata of any other kind, such
                // as a deleted entry, counts as locked.
                val isLocked = when (metadata) {
                    is FileMetadata -> {
                        metadata.sharingInfo?.readOnly ?: false
                    }

                    is FolderMetadata -> {
                        metadata.sharingInfo?.readOnly ?: false
                    }

                    else -> true
                }

                return if (!isLocked) {
                    Permissions.FULL_ACCESS
                } else {
                    Permissions.READ_ONLY
                }
            }
        }

        return Permissions.NO_ACCESS
    }

    @Throws(DbxException::class, IOException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val client = getApiClient(context)
        if (client != null) {
            val metadata = client.files().getMetadata(fileId)
            if (metadata is FileMetadata) {
                return metadata.size
            }
        }
        throw IOException()
    }

    /**
     * A stored credential string takes priority; only when none is stored is the SDK's sign-in
     * result read and saved, and a stored string that cannot be parsed signs the user out.
     */
    private fun loadCredential(context: Context) {
        val credentialString = prefs.getString(context, "credential", null)
        if (credentialString == null) {
            val authCredential = Auth.getDbxCredential()
            if (authCredential != null) {
                prefs.putString(context, "credential", authCredential.toString())
                setCredential(authCredential)
            }
        } else {
            try {
                setCredential(DbxCredential.Reader.readFully(credentialString))
            } catch (e: JsonReadException) {
                signOut(context)
            }
        }

        // The user id is read from the sign-in result only when the SDK still holds a credential
        // from it, and is written only when it changed.
        val uid: String? = if (Auth.getDbxCredential() == null) {
            null
        } else {
            AuthActivity.result!!.getStringExtra("UID")
        }
        val userId = prefs.getString(context, "user_id", null)

        if (uid != null && uid != userId) {
            prefs.putString(context, "user_id", uid)
        }
    }

    /**
     * Only the enabled flag changes; credentials and caches are left as they are.
     */
    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /**
     * Access type 1 (chosen at sign-in) reads and changes files; any other only reads.
     */
    override fun isReadOnly(context: Context): Boolean {
        return prefs.getFilesAccessType(context) != 1
    }

    /**
     * Counts as logged in as soon as a credential string is stored, without checking it with the
     * server.
     */
    override fun isLoggedIn(context: Context): Boolean {
        return prefs.getString(context, "credential", null) != null
    }

    override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    /**
     * Clears every cached object and the sign-in result, so the next getApiClient finds nothing
     * stored and builds nothing until a new sign-in.
     */
    override fun signOut(context: Context) {
        accountCache = null
        apiClient = null
        credential = null
        clientCache = null
        AuthActivity.result = null
        prefs.logout(context)
        prefs.putString(context, "credential", null)
    }

    override fun init(application: MainApplication) {

    }

    /**
     * The URI names only the download endpoint; the file itself is chosen by the Dropbox-API-Arg
     * header from headers. With a server set, the endpoint is resolved against it.
     */
    override fun getFileUri(fileId: String): Uri {
        return Uri.parse(server()?.resolve("2/files/download")?.toString() ?: "https://content.dropboxapi.com/2/files/download")
    }

    /** The "dropbox_server" setting: the base URL of a replacement server, or null for Dropbox's hosts. */
    fun server(): HttpUrl? = SettingsStore.preferences?.getString("dropbox_server", null)?.toHttpUrlOrNull()

    /**
     * The SDK always calls https://HOST/ (a DbxHost cannot go with a DbxCredential in
     * dropbox-core-sdk 5.4.5), so its calls are sent to [server] here when one is set.
     */
    private object ServerRedirect : Interceptor {
        // Keeps the request's path and query and swaps only scheme, host and port: with a server
        // on plain http and port 8080, a call to the API's https host on port 443 goes to that
        // server's host on port 8080 with the same path.
        override fun intercept(chain: Interceptor.Chain): Response {
            val server = server() ?: return chain.proceed(chain.request())
            val url = chain.request().url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            return chain.proceed(chain.request().newBuilder().url(url).build())
        }
    }

    /**
     * The returned LiveData is filled by AuthCallback when sign-in ends; the activity must be a
     * BaseActivity or the cast throws.
     */
    override fun login(activity: AppCompatActivity): LiveData<CloudLoginResult> {
        val callBack = MutableLiveData<CloudLoginResult>()
        val appName = activity.getString(R.string.provider_dropbox)
        startAuthorization(activity as BaseActivity, appName, AuthCallback(activity, callBack))
        return callBack
    }
}
