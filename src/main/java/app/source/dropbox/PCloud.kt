/*
 * Connects the app's cloud-source interface to a pCloud account. Sign-in stores an access token
 * and an API host in prefs, and every later call reads them back, either through the pCloud SDK
 * client made by createClient or through raw HTTP addresses made by buildApiUri. Both paths go
 * through redirect, which moves each address onto a replacement server when the "pcloud_server"
 * setting holds one. listFolder walks the folder tree depth-first and feeds folders and audio
 * files to a callback in batches. parseFolder and parseFile turn pCloud metadata JSON into
 * DriveItem values, and PCloudFileProvider's change feed uses them too. artworkUri keeps a
 * one-entry file-link cache under synchronization.
 */
package app.source.dropbox

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.formatDate
import app.menu.dispatch.optStringOrNull
import app.menu.dispatch.parseDateToMillis
import app.menu.dispatch.readJsonObject
import app.model.AudioTag
import app.networking.HttpClient
import app.networking.HttpClient.HttpMethod.GET
import app.networking.HttpClient.HttpMethod.POST
import app.networking.NetworkException
import app.ui.songs.BaseActivity
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import com.pcloud.sdk.ApiClient
import com.pcloud.sdk.ApiError
import com.pcloud.sdk.AuthorizationActivity
import com.pcloud.sdk.AuthorizationRequest
import com.pcloud.sdk.Authenticators
import com.pcloud.sdk.DownloadOptions
import com.pcloud.sdk.FileLink
import com.pcloud.sdk.PCloudSdk
import com.pcloud.sdk.internal.ServerRedirect
import com.garrilin.MainApplication
import com.garrilin.R
import music.requests.Account
import music.requests.DriveItem
import music.requests.Permissions
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import app.source.CloudSource
import app.source.CloudSource.CloudLoginResult
import app.source.FileProvider2
import app.source.SourceException
import app.source.SourceException.HttpStatusException
import app.source.SourceException.PermissionException
import source.util.SourcePreferences
import java.io.FileInputStream
import java.io.IOException
import java.util.Date

object PCloud: CloudSource {

    /**
     * Stores the access token, the API host, the cached user account, the enabled flag and the
     * last diff token, which PCloudFileProvider reads and writes.
     */
    val prefs = SourcePreferences("com.garrilin.ext.pcloud.prefs")
    /**
     * cachedLink and cachedFileId form a one-entry cache that only the synchronized artworkUri
     * reads and replaces, so the two always describe the same file.
     */
    private var cachedLink: FileLink? = null
    private var cachedFileId: String? = null

    /**
     * Full listings and change diffs are delegated to PCloudFileProvider, which calls back into
     * listFolder, parseFolder and parseFile here.
     */
    override val fileProvider: FileProvider2 = PCloudFileProvider()

    /**
     * Builds a new SDK client on every call from the stored token and host, so a sign-in or
     * sign-out takes effect on the next request.
     */
    private fun createClient(
        context: Context
    ): ApiClient {
        val token = prefs.getString(context, "access_token", null)
        // A missing token is only logged, not thrown, and the client is still built with it.
        if (token == null) {
            Logger2.error("PCloud", "Access token is null")
        }

        val builder = PCloudSdk.newClientBuilder()
        val authenticator = Authenticators.newOAuthAuthenticator(token)
        // Wraps the authenticator with a mapping that passes each request URL through redirect and
        // back into an HttpUrl, so SDK traffic follows the "pcloud_server" setting.
        builder.authenticator(ServerRedirect(authenticator) { redirect(it.toString()).toHttpUrl() })

        // Falls back to api.pcloud.com when no host is stored, for example after signOut has
        // cleared it.
        val host = prefs.getString(context, "api_host", null) ?: "api.pcloud.com"

        val url = ("https://$host".toHttpUrlOrNull() ?: throw IllegalArgumentException("'$host' is not a valid API host."))
        builder.apiHost(url.host)
        return builder.create()
    }

    @Throws(HttpStatusException::class, SourceException.NetworkException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val client = createClient(context)
        try {
            // fileId must be the numeric pCloud file id. toLong throws NumberFormatException for
            // other text, and this method does not catch it.
            return client.loadFile(fileId.toLong()).execute().size()
        } catch (e: IOException) {
            // SDK I/O failures become a NetworkException without a cause, and ApiError's pCloud
            // error code is passed on as the status code.
            throw SourceException.NetworkException(null)
        } catch (e: ApiError) {
            throw HttpStatusException(e.errorCode(), null)
        }
    }

    /**
     * Returns null while needsSetup holds. Otherwise it returns the stored account, or fetches the
     * email with getUserInfo on the first call and saves the account for later calls.
     */
    override fun getAccount(context: Context): Account? {
        if (needsSetup(context)) return null
        var user: Account? = null
        try {
            user = prefs.getUserAccount(context)
            if (user == null) {
                val client = createClient(context)
                val response = client.getUserInfo().execute()
                // The account carries the source id and the email, with its second field empty and
                // its fourth null.
                user = Account("com.garrilin.ext.pcloud", "", response.email(), null)
                prefs.setUserAccount(context, user)
            }
            return user
        } catch (e: Exception) {
            // Any failure is only logged, and the method returns whatever user holds at that
            // point, which is null unless the account was already built.
            Logger2.logError("PCloud", e)
        }

        return user
    }

    override val id: String
        get() = "com.garrilin.ext.pcloud"

    override fun getTitle(context: Context) = context.getString(R.string.sign_in_pcloud)

    override fun getDescription(context: Context) = context.getString(R.string.sign_in_pcloud)

    override fun skipsMetadataRetrieval() = true

    override fun isOfflineCapable() = false

    override val iconRes: Int
        get() = R.drawable.ic_source_pcloud

    /** The "pcloud_server" setting: the base URL of a replacement server, or null for pCloud's hosts. */
    fun server(): HttpUrl? = SettingsStore.preferences?.getString("pcloud_server", null)?.toHttpUrlOrNull()

    /** [url], an https://HOST/ address of pCloud's (API, file link, thumbnail), sent to [server] when one is set. */
    fun redirect(url: String): String =
        server()?.let { url.toHttpUrl().newBuilder().scheme(it.scheme).host(it.host).port(it.port).build().toString() } ?: url

    fun buildApiUri(context: Context): Uri {
        val token = getAccessToken(context)
        val host = prefs.getString(context, "api_host", null) ?: "api.pcloud.com"
        val uriBuilder = Uri.parse(redirect("https://$host/")).buildUpon()
        uriBuilder.appendQueryParameter("access_token", token)
        return uriBuilder.build()
    }

    /**
     * Starts the SDK's AuthorizationActivity with a token-type request and returns LiveData that
     * SignInResultCallback fills once the activity returns a result. The activity passed in must
     * be a BaseActivity, or the cast throws.
     */
    override fun login(activity: AppCompatActivity): LiveData<CloudLoginResult> {
        val liveData = MutableLiveData<CloudLoginResult>()

        // Authorization request: type, client id, forced approval and permissions
        val request = AuthorizationRequest.create()
            .setType(AuthorizationRequest.Type.TOKEN)
            .setClientId(activity.getString(R.string.pcloud_client_id))
            .setForceAccessApproval(true)
            .addPermission("read")
            .addPermission("write")
            .addPermission("create")
            .addPermission("modify")
            .build()

        val intent = Intent(activity, AuthorizationActivity::class.java)
        // The request is attached under the SDK activity's authorization-request argument key.
        intent.putExtra("com.pcloud.authentication.AuthorizationActivity.ARGUMENT_AUTH_REQUEST", request)
        (activity as BaseActivity).launchActivityForResult(intent, SignInResultCallback(activity, liveData))
        return liveData
    }

    /**
     * Clears the token and host before prefs.logout. After that, createClient and buildApiUri fall
     * back to api.pcloud.com with a null token.
     */
    override fun signOut(context: Context) {
        prefs.putString(context, "access_token", null)
        prefs.putString(context, "api_host", null)
        prefs.logout(context)
    }

    override fun isLoggedIn(context: Context): Boolean {
        return prefs.isLoggedIn(context)
    }

    override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /** pCloud is always signed in with read and write permissions. */
    override fun isReadOnly(context: Context) = false

    /**
     * Returns the raw stored token, or null before sign-in; buildApiUri puts it into every raw API
     * address.
     */
    fun getAccessToken(context: Context): String? {
        return prefs.getString(context, "access_token", null)
    }

    /**
     * Returns no headers, because the raw API calls here carry the token in the address's
     * access_token parameter.
     */
    override fun headers(context: Context, fileId: String): Map<String, String> {
        return emptyMap()
    }

    override fun init(application: MainApplication) {
        // Nothing to set up for this source
    }

    /**
     * Streams the listfolder response instead of parsing it whole, and reads only
     * metadata.contents while skipping every other key. Folders and audio files are collected and
     * flushed to the callback whenever the batch passes 100 items, then once more at the end. Each
     * subfolder is listed afterwards by a recursive call, so the tree is walked depth-first, one
     * request per folder, on the caller's dispatcher.
     */
    suspend fun listFolder(context: Context, folderId: String, callback: FileProvider2.FileCallback) {
        val uriBuilder = buildApiUri(context).buildUpon().appendPath("listfolder")
        uriBuilder.appendQueryParameter("folderid", folderId)

        val response = HttpClient.request(context, uriBuilder.build().toString(), GET, null, null)
        // On an HTTP error status the response is closed, and its code is raised as
        // HttpStatusException before any parsing.
        if (response.isError()) {
            response.close()
            throw HttpStatusException(response.response.code, null)
        }

        val reader = response.newJsonReader()
        val fileList = ArrayList<DriveItem>()
        val folders = ArrayList<DriveItem.FolderItem>()
        reader.use { reader->
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                when (name) {
                    "metadata" -> {
                        reader.beginObject()
                        while(reader.hasNext()) {
                            val metadataName = reader.nextName()
                            if (metadataName == "contents") {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    val item = reader.readJsonObject()
                                    // "isfolder" is required; getBoolean throws JSONException when
                                    // an entry lacks it.
                                    if (item.getBoolean("isfolder")) {
                                        val folderItem =
                                            parseFolder(item)
                                        // Folders go both to the callback, as items, and into
                                        // folders, to be descended into after this listing is
                                        // read.
                                        fileList.add(folderItem)
                                        folders.add(folderItem)
                                    } else {
                                        val fileItem = parseFile(item)
                                        // parseFile returns null for entries it doesn't treat as
                                        // audio, and those entries are dropped.
                                        if (fileItem != null) {
                                            fileList.add(fileItem)
                                        }
                                    }
                                    // The flush happens once the batch reaches 101 items, so
                                    // callbacks receive lists of 101 followed by the remainder.
                                    if (fileList.size > 100) {
                                        callback.onUpdate(fileList)
                                        fileList.clear()
                                    }
                                }
                                reader.endArray()
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
        }
        // Sends the remainder. When the last flush emptied the list, for example after exactly 101
        // items, this call receives an empty list.
        callback.onUpdate(fileList)
        fileList.clear()

        for (folder in folders) {
            // A child whose id equals the folder being listed is skipped, so the walk cannot
            // recurse into the same folder again.
            if (folder.fileId == folderId) {
                continue
            }
            listFolder(context, folder.fileId, callback)
        }
    }

    /**
     * Writes the file's contents to an existing pCloud file in three raw calls. file_open returns
     * a descriptor, file_write posts the bytes to it, and file_close releases it. The close
     * request is sent whatever status the write got, and its error is checked first, so when both
     * calls fail the close status is the one reported.
     */
    @Throws(IOException::class, JSONException::class)
    override fun upload(
        context: Context,
        fileId: String,
        stream: FileInputStream,
        onProgress: (Int) -> Unit
    ) {
        Logger2.debug("PCloud", "Getting fd for $fileId")

        val uriBuilder = buildApiUri(context).buildUpon().appendPath("file_open")
        uriBuilder.appendQueryParameter("fileid", fileId)
        uriBuilder.appendQueryParameter("flags", "0x0202") // flags for file to write, truncated

        val response = HttpClient.request(context, uriBuilder.build().toString(), GET, null, null)
        // A failed open stops the upload before any bytes are sent.
        if (!response.response.isSuccessful) {
            throw HttpStatusException(response.response.code, null)
        }
        // getString throws JSONException when "fd" is absent, one of the exceptions this method
        // declares.
        val fd = response.readJson().getString("fd")
        if (fd == null) {
            throw IOException("fd is null")
        }


        // now use the fd to upload

        val uriBuilder2 = buildApiUri(context).buildUpon().appendPath("file_write")
        uriBuilder2.appendQueryParameter("fd", fd)

        // Reads the whole stream into memory as a single multipart part, so memory use grows with
        // the file size.
        val body = MultipartBody.Builder().addPart(stream.readBytes().toRequestBody()).build()

        val uploadResponse = HttpClient.request(context, uriBuilder2.build().toString(), POST, null, body)

        // now close the fd
        Logger2.debug("PCloud", "Closing fd $fd")

        val uriBuilderClose = buildApiUri(context).buildUpon().appendPath("file_close")
        uriBuilderClose.appendQueryParameter("fd", fd)

        val closeResponse = HttpClient.request(context, uriBuilderClose.build().toString(), GET, null, null)
        // Both responses are closed before their statuses are checked; the status codes are still
        // read from the response objects afterwards.
        uploadResponse.close()
        closeResponse.close()
        if (closeResponse.isError()) {
            throw HttpStatusException(closeResponse.response.code, null)
        }

        // finally check for the upload response
        if (uploadResponse.isError()) {
            throw HttpStatusException(uploadResponse.response.code, null)
        }
    }

    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        val uriBuilder = buildApiUri(context).buildUpon().appendPath("getthumblink")
            .appendQueryParameter("fileid", fileId)
            .appendQueryParameter("size", "1920x1080")
        var bytes: ByteArray? = null
        try {
            val response = HttpClient.request(context, uriBuilder.build().toString(), GET, null, null)
            if (response.response.isSuccessful) {
                val json = response.readJson()
                val path = json.getString("path")
                val hosts = json.getJSONArray("hosts")
                val host = "https://${hosts.getString(0)}"
                val res = HttpClient.request(context, redirect(host+path), GET, null, null)
                try {
                    // Body failures are wrapped as ParsingException or UnknownException, but the
                    // outer catch logs them and returns bytes, which is still null at that point.
                    bytes = if (res.response.isSuccessful) res.response.body?.bytes() else null
                } catch (e: JSONException) {
                    throw NetworkException.ParsingException(e)
                } catch (e: Exception) {
                    throw NetworkException.UnknownException(e)
                }
                finally {
                    res.close()
                }
                return bytes
            }
            // A non-success thumbnail-link response is closed, and the method falls through to
            // return null.
            response.close()
        } catch (e: Exception) {
            Logger2.logError("PCloud", e)
            return bytes
        }
        return null
    }

    override fun getFileUri(fileId: String): Uri {
        return AppUtil.buildSongUri(fileId, "com.garrilin.ext.pcloud")
    }

    override fun hasArtworkUri(): Boolean = true

    /**
     * Synchronized so that concurrent callers cannot interleave reading and replacing the
     * one-entry link cache. The cached link is reused only for the same fileId and only while its
     * expiration date is after now. Otherwise a new link is created, so alternating between two
     * files creates a link on every call.
     */
    @Synchronized
    override fun artworkUri(context: Context, fileId: String): Uri? {
        // The client is built even when the cached link ends up being reused.
        val client = createClient(context)

        var newFileLink: FileLink? = null
        try {
            if (this.cachedLink != null) {
                if (this.cachedFileId != null && this.cachedFileId == fileId) {
                    val expiresOn = this.cachedLink!!.expirationDate()
                    // Logs the cached link's expiry for debugging only; it does not affect the
                    // result.
                    Logger2.debug("PCloud", "FileLink, expirationDate = ${formatDate(expiresOn.time, "MMM dd, yyyy hh:mm a")}")
                    if (expiresOn.after(Date())) {
                        newFileLink = this.cachedLink
                    }
                }
            }
            if (newFileLink == null) {
                Logger2.debug("PCloud", "Creating new file link for $fileId")
                // The SDK errors below map to the same exception types as in getFileSize, except
                // that the I/O cause is kept here.
                newFileLink = client.createFileLink(fileId.toLong(), DownloadOptions.DEFAULT).execute()
            }
        } catch (e: IOException) {
            throw SourceException.NetworkException(e)
        } catch (e: ApiError) {
            throw HttpStatusException(e.errorCode(), null)
        }
        if (newFileLink == null) throw IOException("newFileLink is null")
        this.cachedLink = newFileLink
        this.cachedFileId = fileId
        // Returns the link's bestUrl passed through redirect, so the address follows the
        // "pcloud_server" setting.
        return Uri.parse(redirect(this.cachedLink!!.bestUrl().toString()))
    }


    /**
     * When enforceRead is set, the file's permissions are loaded first, which costs an extra
     * metadata request, and a missing rename right throws PermissionException. The rename itself
     * maps its errors as getFileSize does.
     */
    override fun rename(
        application: Application,
        newName: String,
        fileId: String,
        enforceRead: Boolean
    ) {
        if (enforceRead) {
            val status = getPermissions(application, fileId)
            if (!status.canRename) {
                throw PermissionException()
            }
        }
        try {
            val client = createClient(application)

            client.renameFile(fileId.toLong(), newName).execute()
        } catch (e: IOException) {
            throw SourceException.NetworkException(null)
        } catch (e: ApiError) {
            throw HttpStatusException(e.errorCode(), null)
        }
    }


    /**
     * Applies the same permission gate as rename, using the delete right, before deleting the file
     * through the SDK.
     */
    override fun delete(
        application: Application,
        fileId: String,
        enforceRead: Boolean
    ) {
        if (enforceRead) {
            val status = getPermissions(application, fileId)
            if (!status.canDelete) {
                throw PermissionException()
            }
        }
        try {
            val client = createClient(application)

            client.deleteFile(fileId.toLong()).execute()
        } catch (e: IOException) {
            throw SourceException.NetworkException(null)
        } catch (e: ApiError) {
            // ApiError codes 404 and 2009 are swallowed, so delete returns normally for them;
            // every other code is raised as HttpStatusException.
            if (e.errorCode() == 404 || e.errorCode() == 2009) {
                // already deleted
            } else {
                throw HttpStatusException(e.errorCode(), null)
            }
        }
    }

    /**
     * Returns NO_ACCESS while needsSetup holds. Otherwise it loads the file's metadata and builds
     * Permissions from canRead as the first argument, canDelete as the fourth, and canModify for
     * the second, third and fifth.
     */
    @Throws(HttpStatusException::class, SourceException.NetworkException::class)
    override fun getPermissions(context: Context, fileId: String): Permissions {
        if (needsSetup(context)) {
            return Permissions.NO_ACCESS
        }
        if (isReadOnly(context)) return Permissions.READ_ONLY

        val client = createClient(context)

        try {
            val metadata = client.loadFile(fileId.toLong()).execute()

            val canRead = metadata.canRead()
            val canDelete = metadata.canDelete()
            val canModify = metadata.canModify()
            return Permissions(canRead, canModify, canModify, canDelete, canModify)
        } catch (e: IOException) {
            throw SourceException.NetworkException(null)
        } catch (e: ApiError) {
            throw HttpStatusException(e.errorCode(), null)
        }
    }

    /**
     * Maps a pCloud folder JSON object to a FolderItem. A parentfolderid of "0", the root that
     * requestFiles lists from, becomes a null parent, and getString or getBoolean throw
     * JSONException when a key is missing.
     */
    fun parseFolder(obj: JSONObject): DriveItem.FolderItem {
        val folderId = obj.getString("parentfolderid")
        val parent = if (folderId == "0") null else folderId
        return DriveItem.FolderItem(
            fileId = obj.getString("folderid"),
            pathLower = null,
            name = obj.getString("name"),
            ownerDisplayName = null,
            ownerEmail = null,
            parentId = parent,
            isOwner = obj.getBoolean("ismine"),
            isTrashed = false
        )
    }

    /**
     * Keeps an entry when its contenttype contains "audio" or AppUtil.isAudioFile accepts its
     * name. A tag is built from the JSON only in the first case, so an "application/octet-stream"
     * file named "a.mp3" that isAudioFile accepts is kept with a null tag. Missing optional tag
     * fields become null.
     */
    fun parseFile(file: JSONObject): DriveItem.FileItem? {
        val id = file.getString("fileid")
        val name = file.getString("name")
        val contentType = file.getString("contenttype")
        val isAudio = contentType.contains("audio")
        if (!isAudio && !AppUtil.isAudioFile(name)) return null
        var tag: AudioTag? = null
        if (isAudio) {
            tag = AudioTag(
                title = file.optStringOrNull("title"),
                artist = file.optStringOrNull("artist"),
                album = file.optStringOrNull("album"),
                albumArtist = null,
                trackNumber = file.optStringOrNull("trackno"),
                duration = null,
                year = null,
                genre = file.optStringOrNull("genre"),
                artwork = null
            )
        }
        val modified = file.getString("modified")
        val created = file.getString("created")
        val folderId = file.getString("parentfolderid")
        // The root id "0" becomes a null parent, as in parseFolder.
        val parent = if (folderId == "0") null else folderId
        val size = file.getLong("size")
        val isMine = file.getBoolean("ismine")

        // Both dates are parsed with the pattern "EEE, dd MMM yyyy HH:mm:ss Z", for example "Tue,
        // 05 Mar 2019 10:00:00 +0000".
        val dateModified = modified.parseDateToMillis("EEE, dd MMM yyyy HH:mm:ss Z")
        val dateCreated = created.parseDateToMillis("EEE, dd MMM yyyy HH:mm:ss Z")
        // optBoolean yields false when "thumb" is absent, so such files are marked as not needing
        // artwork.
        val hasThumbnail = file.optBoolean("thumb")

        return DriveItem.FileItem(
            fileId = id,
            pathLower = null,
            fileName = name,
            ownerDisplayName = null,
            ownerEmail = null,
            parentId = parent,
            size = size,
            isOwner = isMine,
            lastModified = dateModified,
            createdDate = dateCreated,
            isTrashed = false,
            tag = tag,
            needsArtwork = hasThumbnail
        )
    }
}
