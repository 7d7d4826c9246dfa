/*
 * Connects the app's cloud-source interface to the Box content API through the Box Android SDK. It
 * signs in, lists audio files and folders, follows the change event stream, and reads, renames,
 * deletes and uploads files. A single BoxSession is kept in this singleton and created lazily by
 * getSession, which also refreshes the token when it is missing or expired. The file, folder and
 * event API wrappers are cached on top of that session and cleared whenever the session is
 * replaced. A full listing walks folders depth first and then, if no event stream position is
 * stored yet, records the current one so later change requests read only newer events. Box SDK
 * errors are mapped to the app's SourceException types, with a 404 mostly becoming
 * FileNotFoundException.
 */
package app.source.dropbox

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.menu.dispatch.sendCloudAuthError
import app.networking.HttpClient
import app.networking.NetworkException
import app.source.CloudSource
import app.source.CloudSource.CloudLoginResult
import app.source.FileProvider2
import app.source.FileProvider2.FileCallback
import app.source.SourceException
import app.sync.retrieval.ChangesUpdateListener
import app.ui.songs.BaseActivity
import app.util.AppUtil
import app.util.Logger2
import com.box.androidsdk.content.BoxApiEvent
import com.box.androidsdk.content.BoxApiFile
import com.box.androidsdk.content.BoxApiFolder
import com.box.androidsdk.content.BoxConfig
import com.box.androidsdk.content.BoxException
import com.box.androidsdk.content.auth.BoxAuthentication
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo
import com.box.androidsdk.content.models.BoxCollaborationItem
import com.box.androidsdk.content.models.BoxFile
import com.box.androidsdk.content.models.BoxFolder
import com.box.androidsdk.content.models.BoxItem
import com.box.androidsdk.content.models.BoxIteratorEvents
import com.box.androidsdk.content.models.BoxIteratorItems
import com.box.androidsdk.content.models.BoxSession
import com.box.androidsdk.content.models.BoxUser
import com.box.androidsdk.content.requests.BoxRequestsEvent
import com.box.androidsdk.content.requests.BoxRequestsFile
import com.box.androidsdk.content.requests.BoxRequestsFolder
import com.garrilin.MainApplication
import com.garrilin.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.requests.Account
import music.requests.DriveItem
import music.requests.Permissions
import org.json.JSONException
import source.util.SourcePreferences
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale

object BoxSource : CloudSource {

    override fun isOfflineCapable(): Boolean = false

    override val iconRes: Int
        get() = R.drawable.baseline_box


    /**
     * Shared state for every call: the session and the three API wrappers built from it. Each
     * wrapper is constructed with the session current at the time, so every place that replaces or
     * clears the session also nulls the wrappers to have them rebuilt on next use.
     */
    private var session: BoxSession? = null
    private var fileUrls: BoxApiFile? = null
    private var folderUrls: BoxApiFolder? = null
    private var eventUrls: BoxApiEvent? = null
    /**
     * True while refreshSession or signOut runs; getSession then hands back the cached session
     * without checking its token.
     */
    private var refreshing = false
    /**
     * In-memory copy of the account, filled from prefs or from the user request in getAccount.
     */
    private var cachedAccount: Account? = null
    /**
     * Holds the enabled and logged-in flags, the user id, the saved account and the last event
     * stream position.
     */
    private val prefs = SourcePreferences("com.garrilin.ext.box.prefs")

    override fun skipsMetadataRetrieval(): Boolean = false

    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    override fun isLoggedIn(context: Context): Boolean {
        return prefs.isLoggedIn(context)
    }

    override fun init(application: MainApplication) {
        // Writes the SDK-wide client credentials from string resources, ahead of any sign-in or
        // token refresh done through sessions made here.
        BoxConfig.CLIENT_ID = application.getString(R.string.box_client_id)
        BoxConfig.CLIENT_SECRET = application.getString(R.string.box_client_secret)
    }

    /**
     * Runs the sign-in job on the IO dispatcher and posts the outcome to liveData. The posts
     * happen after withContext returns, back on the caller's dispatcher, which must be the main
     * thread because liveData.value is set directly. Success needs both a successful job and a
     * result with a user id. Any other outcome logs the exception, if there is one, and posts a
     * failed result with no account.
     */
    suspend fun login(activity: BaseActivity, liveData: MutableLiveData<CloudLoginResult>) {
        val context = activity.applicationContext
        val box = BoxSession(context)

        val jobResult = withContext(Dispatchers.IO) {
            BoxSignInResponseJob(box, activity).run()
        }

        if (jobResult.isSuccess() && jobResult.getResult()?.getUserId() != null) {
            activity.showLoadingDialog()

            // Adopts the signed-in session and drops wrappers built for any earlier session.
            session = jobResult.getResult()
            fileUrls = null
            folderUrls = null
            eventUrls = null

            prefs.putBoolean(context, "is_logged_in", true)
            prefs.setEnabled(context, true)
            // This stored user id is what getPermissions and toSourceItem compare item owners
            // against.
            prefs.putString(context, "user_id", box.getUserId())

            // The account lookup also runs on IO, and the loading dialog stays up until its result
            // has been posted.
            val account = withContext(Dispatchers.IO) {
                BoxAccountJob(context).run()
            }

            liveData.value = CloudLoginResult(true, account, null);
            activity.dismissLoadingDialog()

        } else {
            jobResult.getException()?.let {
                Logger2.logError("BoxSource", it)
            }
            liveData.value = CloudLoginResult(false, null, null)
        }
    }

    /**
     * Returns at once with an empty LiveData, and the result arrives later from BoxSignInJob. That
     * job runs in the activity's lifecycle scope, so it is cancelled if the activity is destroyed.
     * The activity must be a BaseActivity, or the cast inside the coroutine throws
     * ClassCastException.
     */
    override fun login(activity: AppCompatActivity): LiveData<CloudLoginResult> {
        val liveData = MutableLiveData<CloudLoginResult>();
        activity.lifecycleScope.launch {
            BoxSignInJob(activity as BaseActivity, liveData).run()
        }
        return liveData;
    }

    /**
     * Attached to each session made in getSession. Apart from the fatal-refresh case it only logs,
     * so refreshes, new auth and logouts trigger no other action here.
     */
    class AuthListener(private val appContext: Context) : BoxAuthentication.AuthListener {
        override fun onAuthFailure(
            info: BoxAuthenticationInfo,
            ex: Exception
        ) {
            Logger2.error("MyBoxAuthListener", "onAuthFailure")
            // Only a fatal refresh failure is sent as a cloud auth error. Every other failure is
            // only logged.
            if (ex is BoxException.RefreshFailure && ex.isErrorFatal()) {
                appContext.sendCloudAuthError("com.garrilin.ext.box", null)
            }
        }

        override fun onRefreshed(info: BoxAuthenticationInfo) {
            Logger2.debug("MyBoxAuthListener", "onRefreshed");
        }

        override fun onAuthCreated(info: BoxAuthenticationInfo) {
            Logger2.debug("MyBoxAuthListener", "onAuthCreated");
        }

        override fun onLoggedOut(
            info: BoxAuthenticationInfo,
            ex: Exception
        ) {
            Logger2.error("MyBoxAuthListener", "onLoggedOut");
        }
    }

    /**
     * Refreshes the token by blocking on the SDK's refresh future, so it must run off the main
     * thread. An error carried in the result is rethrown so it goes through the same mapping as a
     * thrown one. The finally block clears refreshing whether the refresh succeeds or throws.
     */
    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    fun refreshSession(session: BoxSession) {
        try {
            refreshing = true
            Logger2.debug("BoxSource", "Refreshing session")
            val err = session.refresh().get().getException()
            if (err != null) {
               throw err
            }
        } catch (refreshException: BoxException) {
            // Only a fatal refresh failure becomes AuthException with code 3. Every other
            // BoxException, and any other exception, is wrapped as NetworkException.
            if (refreshException is BoxException.RefreshFailure && refreshException.isErrorFatal()) {
                throw SourceException.AuthException(null, refreshException, 3)
            } else {
                throw SourceException.NetworkException(refreshException)
            }
        } catch (ex: Exception) {
            throw SourceException.NetworkException(ex)
        } finally {
            refreshing = false
        }
    }

    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    override fun signOut(context: Context) {
        // Set first so the getSession call below returns the session without trying to refresh it.
        // Prefs are cleared before that, so isLoggedIn is false from here on.
        refreshing = true
        prefs.logout(context)
        val session = getSession(context)
        session.logout()
        // Drops the session and every wrapper, so the next getSession builds a new session instead
        // of reusing the logged-out one.
        BoxSource.session = null
        fileUrls = null
        folderUrls = null
        eventUrls = null
        refreshing = false
    }

    /** Box is always signed in with read and write access. */
    override fun isReadOnly(context: Context): Boolean {
        return false
    }

    override val id: String
        get() = "com.garrilin.ext.box"

    /**
     * Returns the shared session, creating it on first use with an AuthListener bound to the
     * application context. A synchronous token refresh happens here when the session has no auth
     * info, has no access token, or holds a token whose expiry lies in the past. The refresh is
     * skipped while another refresh or a sign-out is running, when needsSetup is true, or when the
     * refresh time or lifetime is unknown.
     */
    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    fun getSession(context: Context): BoxSession {
        if (session == null) {
            val session = BoxSession(context.applicationContext)
            session.setSessionAuthListener(AuthListener(context.applicationContext))
            BoxSource.session = session
            fileUrls = null
            folderUrls = null
            eventUrls = null
        }

        val session = session!!;

        if (refreshing) {
            Logger2.debug("BoxSource", "Session is refreshing")
        } else if (needsSetup(context.applicationContext)) {
            // SKIP
        } else if (session.getAuthInfo() == null) {
            refreshSession(session)
        } else {
            val authInfo = session.getAuthInfo()!!
            if (authInfo.accessToken() == null) {
                refreshSession(session)
            } else if (authInfo.getRefreshTime() == null || authInfo.expiresIn() == null) {
            } else {
                // expires_in is in seconds, refresh_time in milliseconds
                val expiresAt =
                    authInfo.getRefreshTime()!! + authInfo.expiresIn()!! * 1000
                // Example: a refresh time of 1,000,000 ms and expires_in of 3600 give an expiry of
                // 4,600,000 ms, so any current time past that triggers refreshSession.
                if (expiresAt < System.currentTimeMillis()) {
                    refreshSession(session)
                }
            }
        }
        return BoxSource.session!!
    }

    /**
     * Built on first use through getSession and then reused; later calls return the cached wrapper
     * without calling getSession. The same holds for getFolderUrls below.
     */
    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    fun getFileUrls(context: Context): BoxApiFile {
        if (fileUrls == null) {
            fileUrls = BoxApiFile(getSession(context))
        }
        return fileUrls!!
    }

    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    fun getFolderUrls(context: Context): BoxApiFolder {
        if (folderUrls == null) {
            folderUrls = BoxApiFolder(getSession(context))
        }
        return folderUrls!!
    }

    /**
     * Fetches the token through getSession, which may refresh it first. When prefs say the user is
     * logged in, a session with no auth info raises AuthException code 5. Returns null if the auth
     * info carries no token.
     */
    @Throws(SourceException.AuthException::class, SourceException.NetworkException::class)
    fun getAccessToken(context: Context): String? {
        val authInfo = getSession(context).getAuthInfo()
        if (isLoggedIn(context)) {
            if (authInfo == null) {
                throw SourceException.AuthException("authInfo is null", null, 5)
            }
        }
        return authInfo!!.accessToken()
    }

    /**
     * Lists a folder page by page and reports audio files and subfolders to the callback, starting
     * at the root "0" when folderId is null. Each page sends one batch, then descends into that
     * page's subfolders from offset 0, and only then asks for the next page. The walk is therefore
     * depth first, and the callback receives many small batches. Entries carry only the fields
     * named in setFields.
     */
    suspend fun listFolderItems(
        context: Context,
        folderId: String?,
        offset: Int,
        callback: FileCallback
    ) {
        var rootId = folderId
        if (rootId == null) {
            rootId = "0"
        }
        val folderUrls = getFolderUrls(context)
        val request = BoxRequestsFolder.GetFolderItems(
            rootId,
            folderUrls.getFolderInfoUrl(rootId) + "/items",
            folderUrls.session
        )
        request.setOffset(offset)
        request.setFields(
            "id",
            "name",
            "parent",
            "owned_by",
            "size",
            "created_at",
            "modified_at"
        )
        val result: BoxIteratorItems = request.send()
        if (result.getEntries() != null) {
            val fileItems = mutableListOf<DriveItem>()
            val folderItems = mutableListOf<BoxFolder>()
            // A folder adds a FolderItem to the batch and is also queued for its own recursive
            // listing. Files whose name is not audio produce no item, because toSourceItem returns
            // null for them.
            for (child in result.getEntries()!!) {
                val sourceItem = toSourceItem(context, child)
                if (sourceItem != null) {
                    fileItems.add(sourceItem)
                }
                if (child is BoxFolder) {
                    folderItems.add(child)
                }
            }
            callback.onUpdate(fileItems)
            fileItems.clear()
            for (subFolder in folderItems) {
                listFolderItems(context, subFolder.id, 0, callback)
            }
            // The next call starts at offset plus the page limit and continues while offset is
            // below the total. Example: a total of 250 with limit 100 gives calls at offsets 0,
            // 100, 200 and 300. At 300 the check 300 < 250 fails and listing ends.
            if (offset < result.fullSize()!!) {
                listFolderItems(
                    context, folderId, offset + result.limit()!!.toInt(), callback
                )
            }
        }
    }

    /**
     * Builds the bearer Authorization header; a null token raises AuthException code 7.
     * Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    fun getAuthHeaders(context: Context): Map<String, String> {
        val accessToken = getAccessToken(context) ?:
            throw SourceException.AuthException(null, null, 7)
        val format = String.format(Locale.ENGLISH, "Bearer %s", accessToken)
        return mapOf("Authorization" to format)
    }

    /**
     * Two sync entry points. requestFiles does a full walk. requestChanges reads the event stream
     * when a position is stored and falls back to the full walk otherwise. Both do their network
     * work on the IO dispatcher.
     */
    override val fileProvider: FileProvider2 = object : FileProvider2 {
            override suspend fun requestFiles(context: Context, callback: FileCallback) {
                withContext(Dispatchers.IO) {
                    listFolderItems(context, null, 0, callback)
                    // The position is fetched only after the walk and only when none is stored, so
                    // a repeated full listing does not overwrite an existing position.
                    if (prefs.getLastPageToken(context) == null) {
                        initStreamPosition(context)
                    }
                }
            }

            override suspend fun requestChanges(context: Context, callback: FileCallback) {
                // The callback must be a ChangesUpdateListener, or the cast throws
                // ClassCastException before any request is made.
                val listener = callback as ChangesUpdateListener
                withContext(Dispatchers.IO) {
                    val streamPosition = prefs.getLastPageToken(context)
                    if (streamPosition != null) {
                        syncEvents(context, streamPosition, listener)
                    } else {
                        requestFiles(context, listener)
                    }
                }
            }

            // Asks the events endpoint for position "now" and stores next_stream_position as the
            // starting point for later syncEvents calls. An unsuccessful HTTP response stores
            // nothing, so the next requestChanges falls back to a full listing. A missing key or
            // malformed JSON becomes ParsingException, and any other failure becomes
            // UnknownException. The response is closed in every case.
            private suspend fun initStreamPosition(context: Context) {
                val headers = getAuthHeaders(context)
                val eventsUrl = BoxApiEvent(getSession(context)).getBaseUri() + "/events?stream_position=now"
                val response = HttpClient.get(context, eventsUrl, headers)
                try {
                    if (response.response.isSuccessful) {
                        val responseObj = response.readJson()
                        val token = responseObj.getString("next_stream_position")
                        prefs.setLastPageToken(context, token)
                    }
                } catch (e: JSONException) {
                    throw NetworkException.ParsingException(e)
                } catch (e: Exception) {
                    throw NetworkException.UnknownException(e)
                } finally {
                    response.close();
                }
            }
        }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.label_box)
    }

    override fun getDescription(context: Context): String {
        return getTitle(context)
    }

    override fun hasArtworkUri(): Boolean = false

    /**
     * No artwork URI is offered, matching hasArtworkUri returning false.
     */
    override fun artworkUri(context: Context, fileId: String): Uri? {
        return null
    }

    override fun getFileUri(fileId: String): Uri {
        // The SDK's base URL setting, through the session that headers() has made by now.
        session?.let { return Uri.parse(BoxApiFile(it).getFileInfoUrl(fileId) + "/content") }
        // Without a session, the public API content URL is built directly from the file id.
        return Uri.parse("https://api.box.com/2.0/files/$fileId/content")
    }

    @Throws(
        FileNotFoundException::class,
        SourceException.HttpStatusException::class,
        SourceException.NetworkException::class
    )
    /**
     * Computes what the signed-in user may do with a file. needsSetup gives NO_ACCESS, and since
     * isReadOnly returns false here, READ_ONLY is not reached. Otherwise the file info is fetched
     * and errors are mapped: network errors to NetworkException, 404 to FileNotFoundException,
     * other Box errors to HttpStatusException with the response code, and anything else to
     * NetworkException.
     */
    override fun getPermissions(
        context: Context,
        fileId: String
    ): Permissions {
        if (needsSetup(context)) {
            return Permissions.NO_ACCESS
        }
        if (isReadOnly(context)) {
            return Permissions.READ_ONLY
        }
        val file: BoxCollaborationItem?
        try {
            val fileUrls = getFileUrls(context)
            file = BoxRequestsFile.GetFileInfo(
                fileId,
                fileUrls.getFileInfoUrl(fileId),
                fileUrls.session
            ).send()
        } catch (e: BoxException) {
            if (e.getErrorType() == BoxException.ErrorType.NETWORK_ERROR) {
                throw SourceException.NetworkException(cause = e)
            } else if (e.getResponseCode() == 404) {
                throw FileNotFoundException(e.message)
            }
            throw SourceException.HttpStatusException(e.getResponseCode(), e)
        } catch (e: Exception) {
           throw SourceException.NetworkException(cause = e)
        }

        val ownerId = file?.getOwnedBy()?.id
        // The owner, matched against the user id stored at login, gets all five rights. A
        // non-owned file with no permission list gets none.
        if (ownerId != null && ownerId == prefs.getString(context, "user_id", null)) {
            return Permissions(true, true, true, true, true)
        } else {
            val fileCollabs = file?.getPermissions()
            if (fileCollabs == null) {
                return Permissions(false, false, false, false, false)
            }

            var canRead = false
            var canRename = false
            var canWrite = false
            var canDelete = false
            var canShare = false

            // Preview, inviting collaborators and the rest grant nothing.
            for (collab in fileCollabs) {
                when (collab) {
                    BoxItem.Permission.CAN_DOWNLOAD -> canRead = true
                    BoxItem.Permission.CAN_DELETE -> canDelete = true
                    BoxItem.Permission.CAN_SHARE -> canShare = true
                    BoxItem.Permission.CAN_RENAME -> canRename = true
                    BoxItem.Permission.CAN_UPLOAD -> canWrite = true
                    else -> {}
                }
            }
            // Flags go in the order read, rename, write, delete, share. For example, a file with
            // only CAN_DOWNLOAD and CAN_RENAME yields Permissions(true, true, false, false,
            // false).
            return Permissions(canRead, canRename, canWrite, canDelete, canShare)
        }
    }

    /**
     * Deletes a file, optionally after a permission check. A file the check cannot find is logged
     * and treated as done, with no exception. If the delete itself fails, network errors become
     * NetworkException and 404 becomes FileNotFoundException. All other failures are logged and
     * become SourceWriteException code 2.
     */
    override fun delete(
        application: Application,
        fileId: String,
        checkPermissions: Boolean
    ) {
        if (checkPermissions) {
            val permissions: Permissions = try {
                getPermissions(application, fileId)
            } catch (e: FileNotFoundException) {
                Logger2.logError("BoxSource", e)
                return
            }
            if (!permissions.canDelete) {
                throw SourceException.PermissionException(
                    application.getString(R.string.file_delete_permission_exception),
                    2
                )
            }
        }
        try {
            val fileUrls = getFileUrls(application)
            BoxRequestsFile.DeleteFile(
                fileId, fileUrls.getFileInfoUrl(fileId), fileUrls.session
            ).send()
        } catch (e: BoxException) {
            if (e.getErrorType() == BoxException.ErrorType.NETWORK_ERROR) {
                throw SourceException.NetworkException(cause = e)
            } else if (e.getResponseCode() == 404) {
                throw FileNotFoundException(e.message)
            }
            Logger2.logError("BoxSource", e)
            throw SourceException.SourceWriteException(application.getString(R.string.file_write_exception), 2)
        } catch (e: Exception) {
            Logger2.logError("BoxSource", e)
            throw SourceException.SourceWriteException(application.getString(R.string.file_write_exception), 2)
        }
    }

    @Throws(
        FileNotFoundException::class,
        SourceException.HttpStatusException::class,
        SourceException.NetworkException::class,
        SourceException.SourceWriteException::class
    )
    /**
     * Uploads a new version of an existing file from inStream. The progress total is
     * inStream.available() read before sending, meaning the bytes still unread in the stream at
     * that point. Box errors are mapped as in getPermissions, except that the 404 message carries
     * the file id. Non-Box failures are logged and become SourceWriteException.
     */
    override fun upload(
        context: Context,
        fileId: String,
        inStream: FileInputStream,
        onProgress: (Int) -> Unit
    ) {
        try {
            val fileUrls = getFileUrls(context)
            val request = fileUrls.getUploadNewVersionRequest(inStream, fileId)
            request.setProgressListener(UploadProgressListener(inStream.available(), onProgress))
            request.send()
        } catch (e: BoxException) {
            if (e.getErrorType() == BoxException.ErrorType.NETWORK_ERROR) {
                throw SourceException.NetworkException(cause = e)
            } else if (e.getResponseCode() == 404) {
                throw FileNotFoundException("id = $fileId")
            }
            throw SourceException.HttpStatusException(e.getResponseCode(), e)
        } catch (e: Exception) {
            Logger2.logError("BoxSource", e)
            throw SourceException.SourceWriteException(context.getString(R.string.file_write_exception), 2)
        }
    }

    /**
     * Renames the file through an update request. Unlike delete, a file missing during the
     * permission check propagates as FileNotFoundException. The successful path returns inside
     * try. Every failure that is neither a network error nor a 404 is logged and falls through to
     * the single SourceWriteException at the end.
     */
    override fun rename(
        application: Application,
        newName: String,
        fileId: String,
        checkPermissions: Boolean
    ) {
        if (checkPermissions) {
            val permissions = getPermissions(application, fileId)
            if (!permissions.canRename) {
                throw SourceException.PermissionException(
                    application.getString(R.string.file_rename_permission_exception),
                    2
                )
            }
        }

        try {
            val fileUrls = getFileUrls(application)
            val request = BoxRequestsFile.UpdateFile(
                fileId,
                fileUrls.getFileInfoUrl(fileId),
                fileUrls.session
            )
            request.setName(newName)
            request.send()
            return
        } catch (e: BoxException) {
            if (e.getErrorType() == BoxException.ErrorType.NETWORK_ERROR) {
                throw SourceException.NetworkException(cause = e)
            } else if (e.getResponseCode() == 404) {
                throw FileNotFoundException(e.message)
            }
            Logger2.logError("BoxSource", e)
        } catch (e: Exception) {
            Logger2.logError("BoxSource", e)
        }
        throw SourceException.SourceWriteException(application.getString(R.string.file_write_exception), 2)
    }

    /**
     * Any failure fetching file info, including a missing file, is swallowed and ends in a plain
     * IOException because file stays null. A file without a size reports 0.
     */
    @Throws(IOException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val fileUrls = getFileUrls(context)
        var file: BoxFile? = null
        try {
            file = BoxRequestsFile.GetFileInfo(
                fileId,
                fileUrls.getFileInfoUrl(fileId),
                fileUrls.session
            ).send()
        } catch (e: Exception) {
        }
        if (file == null) {
            throw IOException()
        }
        return file.getSize() ?: 0L
    }

    /**
     * Looks for the account in memory, then in prefs, then asks the session for the user, saving a
     * found account to both. If the user request fails, null is returned and the next call tries
     * the network again. The Account's first field is this source's id, not the Box user id.
     */
    override fun getAccount(context: Context): Account? {
        if (needsSetup(context)) {
            return null
        }
        if (cachedAccount == null) {
            cachedAccount = prefs.getUserAccount(context)
        }
        if (cachedAccount == null) {
            var userInfo: BoxUser? = null
            try {
                userInfo = getSession(context).getUser()
            } catch (e: Exception) {
                Logger2.logError("BoxSource", e)
            }
            if (userInfo != null) {
                cachedAccount =
                    Account(
                        id,
                        userInfo.getName(),
                        userInfo.getLogin(),
                        null
                    )
                prefs.setUserAccount(context, cachedAccount!!)
            }
        }
        return cachedAccount
    }

    /**
     * fileId is not used: every file gets the same bearer header, and each call can refresh the
     * token through getAccessToken.
     */
    override fun headers(context: Context, fileId: String): Map<String, String> {
        return getAuthHeaders(context)
    }

    /**
     * Downloads a JPG thumbnail of at least the SDK's 320 size into memory. Any failure is logged
     * and yields null, and the stream is closed either way.
     */
    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        var bytes: ByteArray? = null
        val outputStream = ByteArrayOutputStream()
        try {
            val fileUrls = getFileUrls(context)
            val request = BoxRequestsFile.DownloadThumbnail(
                fileId,
                outputStream, fileUrls.getFileInfoUrl(fileId) + "/thumbnail", fileUrls.session
            )
            request.setMinSize(BoxRequestsFile.DownloadThumbnail.SIZE_320)
            request.setFormat(BoxRequestsFile.DownloadThumbnail.Format.JPG)
            request.send()
            bytes = outputStream.toByteArray()
        } catch (e: Exception) {
            Logger2.logError("BoxSource", e)
        } finally {
            outputStream.close()
        }
        return bytes
    }

    /**
     * Reads one page of the changes event stream from streamPosition and reports the affected
     * items. The position must be a decimal number, since it is parsed with toLong. An empty page
     * only stores the next position and does not call the callback.
     */
    suspend fun syncEvents(context: Context, streamPosition: String?, callback: FileCallback) {
        if (eventUrls == null) {
            eventUrls = BoxApiEvent(getSession(context))
        }
        val eventUrls = eventUrls!!

        val request = BoxRequestsEvent.GetUserEvents(
            eventUrls.session, eventUrls.getBaseUri() + "/events"
        )
        request.setStreamType(BoxRequestsEvent.GetUserEvents.STREAM_TYPE_CHANGES)
        if (streamPosition != null) {
            request.setStreamPosition(streamPosition.toLong())
        }
        val result: BoxIteratorEvents = request.send()
        if ((result.getEntries()?.size ?: 0) <= 0) {
            prefs.setLastPageToken(context, result.getNextStreamPosition().toString())
            return
        }
        val changedItems = mutableListOf<DriveItem>()
        // Events without a source are skipped. Trash events report a DeletedItem when the source's
        // status is "deleted" and a SoftDeletedItem otherwise, for files and folders alike. Trash
        // events for other source types are dropped.
        for (event in result) {
            var fileItem: DriveItem? = null
            val boxItem = event.getSource() ?: continue
            val id = boxItem.id
            val type = event.getEventType()
            if (type == "ITEM_TRASH") {
                val deletedItem = event.getSource()
                val isDeleted = deletedItem is BoxItem && deletedItem.getItemStatus() == "deleted"
                fileItem = when (event.getSource()?.getType()) {
                    "file" -> {
                        if (isDeleted) {
                            DriveItem.DeletedItem(id, DriveItem.ItemScope.FILE)
                        } else {
                            DriveItem.SoftDeletedItem(id, DriveItem.ItemScope.FILE)
                        }
                    }

                    "folder" -> {
                        if (isDeleted) {
                            DriveItem.DeletedItem(id, DriveItem.ItemScope.FOLDER)
                        } else {
                            DriveItem.SoftDeletedItem(id, DriveItem.ItemScope.FOLDER)
                        }
                    }

                    else -> null
                }
                if (fileItem != null) {
                    changedItems.add(fileItem)
                }
            } else {
                // For other events, fresh info is fetched. If the item is no longer found, info
                // stays null and the event is dropped. Other failures are thrown, so the stored
                // position is not advanced.
                var info: BoxCollaborationItem? = null
                val itemType = boxItem.getType()
                if (itemType == "file") {
                    val fileUrls = getFileUrls(context)
                    try {
                        info = BoxRequestsFile.GetFileInfo(
                            id, fileUrls.getFileInfoUrl(id), fileUrls.session
                        ).send()
                    } catch (e: Exception) {
                        if (e !is BoxException || e.getResponseCode() != 404) throw e
                    }
                } else if (itemType == "folder") {
                    val folderUrls = getFolderUrls(context)
                    try {
                        info = BoxRequestsFolder.GetFolderInfo(
                            id,
                            folderUrls.getFolderInfoUrl(id),
                            folderUrls.session
                        ).send()
                    } catch (e: Exception) {
                        if (e !is BoxException || e.getResponseCode() != 404) throw e
                    }
                }
                if (info != null) {
                    val sourceItem = toSourceItem(context, info)
                    if (sourceItem != null) {
                        changedItems.add(sourceItem)
                    }
                }
            }
        }
        // The batch goes out before the new position is stored, so if onUpdate throws, the same
        // events are read again next time. The batch may be empty when every event was dropped.
        callback.onUpdate(changedItems)
        prefs.setLastPageToken(context, result.getNextStreamPosition().toString())

        // When the page reports both offset and total and the offset is below the total, the next
        // page is read recursively from the new position. If either value is missing, the sync
        // stops after logging.
        val offset = result.offset()
        val fullSize = result.fullSize()
        if (offset == null || fullSize == null) {
            Logger2.debug(
                "BoxSource",
                "offset = " + offset + ", fullSize = " + fullSize
            )
        } else {
            val hasMore = offset < fullSize
            Logger2.debug(
                "BoxSource",
                "hasMore = " + hasMore + ", nextStreamPosition = " + result.getNextStreamPosition()
            )
            if (hasMore) {
                syncEvents(context, result.getNextStreamPosition().toString(), callback)
            }
        }
    }

    /**
     * Converts a Box item to a DriveItem, or returns null when the app does not track it. isOwner
     * is true only when an owner is present and its id equals the stored user id. Items with
     * status "deleted" become DeletedItem by type, while "trashed" items are kept but flagged
     * isTrashed.
     */
    fun toSourceItem(context: Context, info: BoxItem): DriveItem? {
        var isOwner = false
        val owner = info.getOwnedBy()
        if (owner != null) {
            val ownerId = info.getOwnedBy()?.id
            val ownerUserId = prefs.getString(context, "user_id", null)
            isOwner = ownerUserId == ownerId
        }
        val isTrashed = info.getItemStatus() == "trashed"
        val isDeleted = info.getItemStatus() == "deleted"
        if (!isDeleted) {
            // A parent id of "0" (the root) becomes an empty string and any other id is copied. A
            // missing parent gives null, because null differs from "0". Example: parent "0" gives
            // "", and parent "123" gives "123".
            var parentId: String? = ""
            if (info is BoxFile) {
                val file = info
                val name = file.getName()
                // Only files the name check counts as audio are reported. Size and times default
                // to 0 when absent, and times are milliseconds since the epoch.
                if (AppUtil.isAudioFile(name)) {
                    if (file.getParent()?.id != "0") {
                        parentId = file.getParent()?.id
                    }
                    return DriveItem.FileItem(
                        file.id, 
                        null,
                        file.getName(), 
                        file.getOwnedBy()?.getName(),
                        file.getOwnedBy()?.getLogin(),
                        parentId, 
                        file.getSize() ?: 0L,
                        isOwner = isOwner,
                        lastModified = file.getModifiedAt()?.time ?: 0,
                        createdDate = file.getCreatedAt()?.time ?: 0,
                        isTrashed = isTrashed,
                        tag = null,
                        needsArtwork = false
                    )
                }
            } else if (info is BoxFolder) {
                val folder = info
                // The root folder "0" itself is not reported; any other folder is.
                if (folder.id != "0") {
                    if (folder.getParent()?.id != "0") {
                        parentId = folder.getParent()?.id
                    }
                    return DriveItem.FolderItem(
                        folder.id,
                        null,
                        folder.getName(),
                        folder.getOwnedBy()?.getName(),
                        folder.getOwnedBy()?.getLogin(),
                        parentId, 
                        isOwner,
                        isTrashed
                    )
                }
            }
        } else if (info.getType() == "file") {
            val id = info.id
            return DriveItem.DeletedItem(id, DriveItem.ItemScope.FILE)
        } else if (info.getType() == "folder") {
            val id = info.id
            return DriveItem.DeletedItem(id, DriveItem.ItemScope.FOLDER)
        }
        return null
    }
}
