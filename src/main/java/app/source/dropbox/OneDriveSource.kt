/*
 * Implements a cloud music source on OneDrive through Microsoft Graph's REST drive endpoints, sent
 * with its own OkHttp client. Sign-in first asks for an access type, then runs an MSAL sign-in
 * coroutine; the token ends up in authResult and is also written to the preferences once an
 * application context is known. Every Graph request goes through call(), which adds the bearer
 * header from headers() and turns connection failures and 401 answers into SourceException types.
 * The sync walks Graph delta pages, turns each entry into a DriveItem and stores the final delta
 * link, so the next change sync resumes from it.
 */
package app.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.source.CloudSource
import app.source.CloudSource.CloudLoginResult
import app.source.FileProvider2
import app.source.FileProvider2.FileCallback
import app.source.SourceException
import app.ui.songs.BaseActivity
import app.util.AppUtil
import app.util.Logger2
import com.garrilin.MainApplication
import com.garrilin.R
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.requests.Account
import music.requests.DriveItem
import music.requests.Permissions
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import org.json.JSONObject
import source.util.SourcePreferences

/**
 * OneDrive over Microsoft Graph's drive calls. Sign-in goes through MSAL (OdSignInCoroutine,
 * OdAuthCallback); the Graph root URL is the setting "graph_base_url" of this source's preferences.
 */
object OneDriveSource : CloudSource {

    private const val TAG = "ODSource"

    /**
     * Used whenever the preferences hold no graph_base_url setting or no application context is
     * known yet.
     */
    private const val DEFAULT_BASE_URL = "https://graph.microsoft.com/v1.0"

    /**
     * Holds the enabled flag, login state, access type, stored account, access token and last
     * delta link of this source.
     */
    val prefs = SourcePreferences("com.garrilin.ext.onedrive.prefs")

    /** Created once by OdSignInCoroutine and reused by later sign-ins and the sign-out. */
    var accountClient: ISingleAccountPublicClientApplication? = null

    /** The last sign-in; its token is kept in the preferences. */
    var authResult: IAuthenticationResult? = null
        set(value) {
            // Before init or login has set application, the token is only held in memory; a null
            // result also clears the stored token.
            field = value
            application?.let { prefs.putString(it, "access_token", value?.accessToken) }
        }

    /**
     * Filled lazily by getAccount, from the preferences or from Graph, and cleared by signOut.
     */
    var cachedAccount: Account? = null

    /**
     * Needed by the authResult setter and baseUrl, which get no context of their own; set by init
     * and again by login.
     */
    private var application: Context? = null

    /** Read at each call, so a changed setting applies at once. */
    private val baseUrl: String
        get() = application?.let { prefs.getString(it, "graph_base_url", null) } ?: DEFAULT_BASE_URL

    /**
     * A separate client from HttpClient's, so Graph calls use OkHttp's default timeouts and no
     * progress interceptor.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Must match the sourceId of this source's items, since DownloadChecker finds sources by
     * comparing it.
     */
    override val id: String
        get() = "com.garrilin.ext.onedrive"

    override val iconRes: Int
        get() = R.drawable.ic_onedrive

    override fun getTitle(context: Context): String = context.getString(R.string.label_onedrive)

    override fun getDescription(context: Context): String = getTitle(context)

    /**
     * Keeps the application context rather than the MainApplication object.
     */
    override fun init(application: MainApplication) {
        this.application = application.applicationContext
    }

    override fun isEnabled(context: Context): Boolean = prefs.isEnabled(context)

    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /**
     * Songs stream from the server, so playing them needs network.
     */
    override fun isOfflineCapable(): Boolean = false

    /**
     * toDriveItem passes no tags, so metadata retrieval is still queued after a sync.
     */
    override fun skipsMetadataRetrieval(): Boolean = false

    /**
     * Access type 1 (chosen at sign-in) reads and changes files; any other only reads.
     */
    override fun isReadOnly(context: Context): Boolean = prefs.getFilesAccessType(context) != 1

    /**
     * Login state comes only from the preferences, not from authResult; needsSetup is its
     * negation.
     */
    override fun isLoggedIn(context: Context): Boolean = prefs.isLoggedIn(context)

    override fun login(activity: AppCompatActivity): LiveData<CloudLoginResult> {
        val liveData = MutableLiveData<CloudLoginResult>()
        // The access-type dialog needs a BaseActivity, so any other activity makes this cast throw
        // ClassCastException.
        val baseActivity = activity as BaseActivity
        // Set here so the token setter can store this sign-in's result even if init has not run
        // yet.
        application = activity.applicationContext
        startAuthorization(baseActivity, getTitle(activity), object : AccessTypeCallback {
            override fun onAccessTypeChosen(accessType: Int) {
                val callback = OdAuthCallback(accessType, baseActivity, activity.applicationContext, liveData)
                // Launched in the activity's lifecycle scope, so the sign-in coroutine is
                // cancelled if the activity is destroyed.
                baseActivity.lifecycleScope.launch {
                    OdSignInCoroutine(baseActivity, activity.applicationContext, accessType, callback).signIn()
                }
            }

            override fun onCancelled() {
                // Dismissing the access-type dialog reports a failed login with no account and no
                // message.
                liveData.value = CloudLoginResult(false, null, null)
            }
        })
        // Returned at once; the outcome is posted later by the dialog or the sign-in callback.
        return liveData
    }

    /**
     * The stored account, else the signed-in user from Graph (stored once found); null on failure.
     */
    override fun getAccount(context: Context): Account? {
        // Without a sign-in there is no token, so no lookup is tried.
        if (needsSetup(context)) return null
        if (cachedAccount == null) {
            // The preferences are checked first, so Graph is only called while no account has been
            // stored.
            cachedAccount = prefs.getUserAccount(context)
        }
        if (cachedAccount == null) {
            try {
                call(context, "GET", "/me", null).use { response ->
                    if (response.isSuccessful) {
                        val json = JSONObject(response.body!!.string())
                        val email = json.optString("mail").takeUnless { json.isNull("mail") }
                            ?: json.optString("userPrincipalName")
                        cachedAccount = Account(id, json.optString("displayName"), email, null)
                        prefs.setUserAccount(context, cachedAccount)
                    }
                }
            } catch (e: Exception) {
                // Any failure, including an AuthException from call or a malformed body, is logged
                // and the method returns null.
                Logger2.logError(TAG, e)
            }
        }
        return cachedAccount
    }

    override fun signOut(context: Context) {
        // Read before local state is cleared, so the MSAL sign-out can still run afterwards.
        val client = accountClient
        cachedAccount = null
        // Through the setter this also clears the stored token when application is known; the next
        // lines clear it either way.
        authResult = null
        prefs.logout(context)
        prefs.putString(context, "access_token", null)
        // When no MSAL client exists in this process, only the local state is cleared.
        if (client != null) {
            try {
                client.signOut()
            } catch (e: Exception) {
                Logger2.logError(TAG, e)
            }
        }
    }

    /**
     * The in-memory result wins; the stored token covers the case where no sign-in has happened in
     * this process.
     */
    fun getAccessToken(context: Context): String? =
        authResult?.accessToken ?: prefs.getString(context, "access_token", null)

    override fun headers(context: Context, fileId: String): Map<String, String> {
        // A missing token fails as an auth error before any request is sent.
        val token = getAccessToken(context) ?: throw SourceException.AuthException("accessToken is null", null, 5)
        return mapOf("Authorization" to "Bearer $token")
    }

    /**
     * Playback uses getFileUri with headers instead.
     */
    override fun hasArtworkUri(): Boolean = false

    override fun artworkUri(context: Context, fileId: String): Uri? = null

    /** The file's content, read with [headers]. */
    override fun getFileUri(fileId: String): Uri = Uri.parse("$baseUrl/me/drive/items/$fileId/content")

    /**
     * One Graph call; 401 is an [SourceException.AuthException], a failed connection a
     * [SourceException.NetworkException]. The caller closes the response.
     */
    private fun call(context: Context, method: String, path: String, body: RequestBody?): Response {
        // Absolute URLs such as the delta nextLink and deltaLink are used as they are; other paths
        // are joined to baseUrl.
        val url = if (path.startsWith("http")) path else "$baseUrl$path"
        val request = Request.Builder().url(url).method(method, body)
        // headers throws AuthException before the request is built when no token is stored.
        headers(context, "").forEach { (name, value) -> request.header(name, value) }
        val response = try {
            client.newCall(request.build()).execute()
        } catch (e: IOException) {
            throw SourceException.NetworkException(e)
        }
        if (response.code == 401) {
            // The response is closed here because the caller never receives it.
            response.close()
            throw SourceException.AuthException("unauthorized", null, 3)
        }
        return response
    }

    @Throws(IOException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        // select=size asks Graph for the size field only.
        call(context, "GET", "/me/drive/items/$fileId?select=size", null).use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A missing size field gives 0.
            return JSONObject(response.body!!.string()).optLong("size")
        }
    }

    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        return try {
            // Asks for the large image of the item's first thumbnail set.
            call(context, "GET", "/me/drive/items/$fileId/thumbnails/0/large/content", null).use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            // Every failure, auth errors included, gives null, so missing artwork never fails the
            // caller.
            Logger2.logError(TAG, e)
            null
        }
    }

    @Throws(FileNotFoundException::class, SourceException.HttpStatusException::class)
    override fun getPermissions(context: Context, fileId: String): Permissions {
        // No sign-in means no access, and a read-only access type answers without a network call.
        if (needsSetup(context)) return Permissions.NO_ACCESS
        if (isReadOnly(context)) return Permissions.READ_ONLY
        // This request only checks that the item exists and can be reached; 404 becomes
        // FileNotFoundException.
        call(context, "GET", "/me/drive/items/$fileId?select=id", null).use { response ->
            if (response.code == 404) throw FileNotFoundException("id = $fileId")
            if (!response.isSuccessful) throw SourceException.HttpStatusException(response.code, null)
        }
        // The files of the signed-in user's own drive.
        return Permissions.FULL_ACCESS
    }

    override fun delete(application: Application, fileId: String, checkPermission: Boolean) {
        // With checkPermission set, getPermissions may itself throw FileNotFoundException or
        // HttpStatusException before anything is deleted.
        if (checkPermission && !getPermissions(application, fileId).canDelete) {
            throw SourceException.PermissionException(application.getString(R.string.content_delete_error), 2)
        }
        call(application, "DELETE", "/me/drive/items/$fileId", null).use { response ->
            // A file that is already gone counts as deleted.
            if (!response.isSuccessful && response.code != 404) {
                throw SourceException.SourceWriteException(application.getString(R.string.file_write_error), 2)
            }
        }
    }

    override fun rename(application: Application, newName: String, fileId: String, checkPermission: Boolean) {
        if (checkPermission && !getPermissions(application, fileId).canRename) {
            throw SourceException.PermissionException(application.getString(R.string.content_rename_error), 2)
        }
        // For a newName of b.mp3 the PATCH body is {"name":"b.mp3"}.
        val body = JSONObject().put("name", newName).toString()
            .toRequestBody("application/json".toMediaTypeOrNull())
        call(application, "PATCH", "/me/drive/items/$fileId", body).use { response ->
            if (response.code == 404) throw FileNotFoundException("id = $fileId")
            if (!response.isSuccessful) {
                throw SourceException.SourceWriteException(application.getString(R.string.file_write_error), 2)
            }
        }
    }

    override fun upload(context: Context, fileId: String, stream: FileInputStream, onProgress: (Int) -> Unit) {
        // The stream's available() count at the start becomes both the declared content length and
        // the total handed to the progress listener.
        val total = stream.available()
        val body = object : RequestBody() {
            override fun contentType(): MediaType? = null

            override fun contentLength(): Long = total.toLong()

            override fun writeTo(sink: BufferedSink) {
                // The file is copied 8192 bytes at a time and the running total is passed on after
                // each write; a read of -1 ends the body.
                val buffer = ByteArray(8192)
                var sent = 0L
                val listener = UploadProgressListener(total, onProgress)
                while (true) {
                    val count = stream.read(buffer)
                    if (count < 0) break
                    sink.write(buffer, 0, count)
                    sent += count
                    listener.onProgress(sent)
                }
            }
        }
        // A PUT to the item's content replaces the file's bytes.
        call(context, "PUT", "/me/drive/items/$fileId/content", body).use { response ->
            if (response.code == 404) throw FileNotFoundException("id = $fileId")
            if (!response.isSuccessful) throw SourceException.HttpStatusException(response.code, null)
        }
    }

    /**
     * Walks Graph's delta pages from [startUrl] and hands each page to [callback]; the delta link of
     * the last page is stored for the next change sync.
     */
    private fun listDelta(context: Context, startUrl: String, callback: FileCallback) {
        // Delta gives no parent paths: items right under the root are known by the root's id.
        val rootId = call(context, "GET", "/me/drive/root?select=id", null).use { response ->
            if (!response.isSuccessful) throw SourceException.HttpStatusException(response.code, null)
            // The root id is read once per walk and passed to toDriveItem for every entry.
            JSONObject(response.body!!.string()).getString("id")
        }
        // Starts at the full-listing URL or a stored delta link; each page's nextLink replaces it
        // until no page gives one.
        var url: String? = startUrl
        while (url != null) {
            val json = call(context, "GET", url, null).use { response ->
                if (!response.isSuccessful) throw SourceException.HttpStatusException(response.code, null)
                JSONObject(response.body!!.string())
            }
            val items = ArrayList<DriveItem>()
            // A page without a value array hands an empty list to the callback.
            val values = json.optJSONArray("value")
            if (values != null) {
                for (i in 0 until values.length()) {
                    toDriveItem(values.getJSONObject(i), rootId)?.let { items.add(it) }
                }
            }
            // Each page goes to the callback, even an empty one, before the next page is fetched.
            callback.onUpdate(items)
            // optString gives an empty string for an absent key, so the loop ends after a page
            // with no nextLink.
            url = json.optString("@odata.nextLink").takeIf { it.isNotEmpty() }
            val deltaLink = json.optString("@odata.deltaLink")
            // A page that carries a deltaLink has it stored, so requestChanges resumes from this
            // point.
            if (deltaLink.isNotEmpty()) {
                prefs.setLastPageToken(context, deltaLink)
            }
        }
    }

    /**
     * Both listings run on the IO dispatcher because listDelta makes blocking calls.
     */
    override val fileProvider: FileProvider2 = object : FileProvider2 {
        override suspend fun requestFiles(context: Context, callback: FileCallback) {
            withContext(Dispatchers.IO) {
                listDelta(context, "$baseUrl/me/drive/root/delta", callback)
            }
        }

        override suspend fun requestChanges(context: Context, callback: FileCallback) {
            withContext(Dispatchers.IO) {
                // Without a stored delta link, a full listing runs instead.
                val deltaLink = prefs.getLastPageToken(context) ?: "$baseUrl/me/drive/root/delta"
                listDelta(context, deltaLink, callback)
            }
        }
    }

    private fun parseDate(value: String?): Long {
        // Missing dates become 0.
        if (value.isNullOrEmpty()) return 0
        return try {
            // parse(String) reads only a leading match, so a trailing fraction or Z suffix is
            // ignored; the UTC zone makes the result epoch milliseconds.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(value)?.time ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A Graph driveItem as a sync item: deleted entries by id, folders, and audio files; the root
     * and other files give null.
     */
    fun toDriveItem(item: JSONObject, rootId: String): DriveItem? {
        val itemId = item.optString("id")
        // Entries without an id and the drive root itself are skipped.
        if (itemId.isEmpty() || item.has("root")) return null
        if (item.has("deleted")) {
            // A deleted entry is reported by id only; a deleted folder gets FOLDER scope and
            // anything else ALL.
            val scope = if (item.has("folder")) DriveItem.ItemScope.FOLDER else DriveItem.ItemScope.ALL
            return DriveItem.DeletedItem(itemId, scope)
        }
        val name = item.optString("name")
        val parent = item.optJSONObject("parentReference")
        // Items right under the root have no parent item.
        val parentId = parent?.optString("id")?.takeIf { it != rootId }
        // Owner details come from createdBy.user; a missing user leaves them null, and an empty
        // email becomes null.
        val owner = item.optJSONObject("createdBy")?.optJSONObject("user")
        val ownerName = owner?.optString("displayName")
        val ownerEmail = owner?.optString("email")?.takeIf { it.isNotEmpty() }
        if (item.has("folder")) {
            return DriveItem.FolderItem(itemId, null, name, ownerName, ownerEmail, parentId, true, false)
        }
        // An entry that is neither a folder nor has a file facet is dropped.
        val mimeType = item.optJSONObject("file")?.optString("mimeType") ?: return null
        // A file is kept when its MIME type contains audio or its name passes AppUtil.isAudioFile;
        // for example, audio/mpeg is kept whatever the name.
        if (!mimeType.contains("audio") && !AppUtil.isAudioFile(name)) return null
        // Size and both timestamps come from the driveItem; a missing size or date gives 0.
        return DriveItem.FileItem(
            itemId,
            null,
            name,
            ownerName,
            ownerEmail,
            parentId,
            item.optLong("size"),
            true,
            parseDate(item.optString("lastModifiedDateTime")),
            parseDate(item.optString("createdDateTime")),
            false,
            null,
            false
        )
    }
}
