/*
 * Connects the app to Google Drive as a cloud source: sign-in state, Drive API clients,
 * single-file operations and a file provider that lists files and follows later changes. The
 * object lazily caches a credential, a full Drive client built on it, a separate appdata-only
 * client and account info, and signOut clears all four so the next call rebuilds them.
 * getCredential picks the scope from the stored access level, getDrive wraps that credential, and
 * the file operations go through getDrive. requestFiles walks every page and then stores a changes
 * start token if none is stored; requestChanges resumes from the stored token and saves each new
 * one.
 */
package app.source.dropbox

import android.accounts.Account as DeviceAccount
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendCloudAuthError
import app.sync.retrieval.ChangesUpdateListener
import app.sync.retrieval.FilesUpdateListener
import app.ui.songs.BaseActivity
import app.ui.songs.GoogleSignInCallback
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import app.source.CloudSource
import app.source.CloudSource.CloudLoginResult
import app.source.FileProvider2
import app.source.FileProvider2.FileCallback
import app.source.SourceException.AuthException
import app.source.SourceException.HttpStatusException
import app.source.SourceException.NetworkException as ConnectionException
import app.source.SourceException.PermissionException
import app.source.SourceException.SourceWriteException
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.HttpResponseException
import com.google.api.client.http.HttpStatusCodes
import com.google.api.client.http.InputStreamContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.garrilin.MainApplication
import com.garrilin.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.Account
import music.requests.DriveItem
import music.requests.Permissions
import app.networking.HttpClient
import app.networking.NetworkException
import app.networking.SPHttpResponse
import source.util.SourcePreferences
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import okhttp3.ResponseBody
import org.json.JSONException

/**
 * Google drive implementation.  
 */
object GoogleDriveSource : CloudSource {

    private const val TAG = "GDSource"

    /**
     * Built from the application context in getCredential. Its scope is fixed when it is first
     * built, so a later access-level change only applies after signOut clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private var credential: GoogleAccountCredential? = null
    /**
     * Built on getCredential, so it carries that credential's scope and the root URL read at build
     * time.
     */
    private var drive: Drive? = null
    /**
     * A separate client limited to the appdata scope, kept apart from the main client and its
     * credential.
     */
    private var appDataDrive: Drive? = null
    /**
     * Cached once a signed-in Google account is found; signOut is the only shown code that clears
     * it.
     */
    private var accountInfo: Account? = null
    /**
     * Holds the login flag, the enabled flag, the access type, the last changes page token and the
     * appdata flag.
     */
    val prefs = SourcePreferences("com.garrilin.ext.google_drive.prefs")
    override val fileProvider: FileProvider2 = DriveFileProvider()

    /**
     * Moves two legacy keys out of SettingsStore into prefs and then deletes them, so later runs
     * find nothing and only log. The login flag is copied only when true, and the page token only
     * when non-null; either way the old key is removed.
     */
    override fun init(application: MainApplication) {
        val oldPrefs = SettingsStore.preferences
        val oldKey = "google_drive_logged_in"
        if (oldPrefs?.contains(oldKey) == true) {
            val isLoggedIn = SettingsStore.preferences?.getBoolean(oldKey, false) ?: false
            if (isLoggedIn) {
                prefs.putBoolean(application, "is_logged_in", isLoggedIn)
            }
            SettingsStore.removePreference(oldKey)
        } else {
            Logger2.debug(TAG, "key $oldKey not found")
        }
        val oldPageTokenKey = "page_token_key"
        if (SettingsStore.preferences?.contains(oldPageTokenKey) == true) {
            val oldPageToken = SettingsStore.preferences?.getString(oldPageTokenKey, null)
            if (oldPageToken != null) {
                prefs.setLastPageToken(application, oldPageToken)
            }
            SettingsStore.removePreference(oldPageTokenKey)
        } else {
            Logger2.debug(TAG, "key $oldPageTokenKey not found")
        }
    }

    /**
     * Returns null unless the signed-in account has the appdata scope. The cached client is
     * cleared by signOut.
     */
    fun buildAppDataDrive(context: Context): Drive? {
        // The application context is used so the cached client does not keep an activity alive.
        val context2 = context.applicationContext
        val account = GoogleSignIn.getLastSignedInAccount(context2)
        val hasScope = GoogleSignIn.hasPermissions(account, Scope("https://www.googleapis.com/auth/drive.appdata"))
        // The scope is checked on every call, so a revoked scope yields null even when a client is
        // cached.
        if (!hasScope) {
            return null
        }
        // The client is built once; the account and root URL read here stay in it until signOut
        // sets it back to null.
        if (appDataDrive == null) {
            val credential = GoogleAccountCredential.usingOAuth2(
                context2,
                listOf("https://www.googleapis.com/auth/drive.appdata")
            )
            // An account without an email leaves the credential without a selected account.
            credential.selectedAccount = account?.email?.let { DeviceAccount(it, "com.google") }
            val builder = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
            builder.setApplicationName(context.getString(R.string.app_name))
            builder.setRootUrl(rootUrl())
            appDataDrive = builder.build()
        }
        return appDataDrive
    }

    /**
     * Access level 1 asks for the full Drive scope and any other value for the read-only scope,
     * matching isReadOnly. The account is the last Google account signed in on the device, when
     * there is one.
     */
    fun getCredential(context: Context): GoogleAccountCredential {
        if (credential == null) {
            val context = context.applicationContext
            credential = GoogleAccountCredential.usingOAuth2(
                context, listOf(
                    if (getAccessLevel(context) == 1)
                        "https://www.googleapis.com/auth/drive"
                    else
                        "https://www.googleapis.com/auth/drive.readonly"
                )
            )
            // Sets the back-off the credential uses when fetching a token.
            credential?.backOff = ExponentialBackOff()

            val account = GoogleSignIn.getLastSignedInAccount(context)
            if (account != null && credential != null) {
                credential?.selectedAccount = account.email?.let { accountName ->
                    DeviceAccount(
                        accountName,
                        "com.google"
                    )
                }
            }
        }
        return credential!!
    }

    fun getDrive(context: Context): Drive {
        if (drive == null) {
            val builder = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), getCredential(context))
            builder.setApplicationName(context.getString(R.string.app_name))
            builder.setRootUrl(rootUrl())
            drive = builder.build()
        }
        return drive!!
    }

    /**
     * Both must hold. For example, the stored flag is true but the appdata scope was revoked:
     * buildAppDataDrive returns null and this returns false.
     */
    fun isAppDataConnected(context: Context): Boolean {
        return prefs.getBoolean(context, "app_data_connected", false) && buildAppDataDrive(context) != null
    }

    override val id: String
        get() = "drive"

    override fun skipsMetadataRetrieval(): Boolean {
        return false
    }

    override fun isOfflineCapable(): Boolean {
        return false
    }

    override fun getDescription(context: Context): String {
        return getTitle(context)
    }

    override val iconRes: Int
        get() = R.drawable.ic_googledrive_unattributed

    override fun getTitle(context: Context): String {
        return context.getString(R.string.google_drive)
    }

    /**
     * The stored flag alone is not enough: with no signed-in Google account, getAccount returns
     * null and this is false.
     */
    override fun isLoggedIn(context: Context): Boolean {
        return prefs.isLoggedIn(context) && getAccount(context) != null
    }

    override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /**
     * While no account is signed in, nothing is cached and each call asks GoogleSignIn again. A
     * missing display name becomes an empty string and a missing email becomes "N/A".
     */
    override fun getAccount(context: Context): Account? {
        if (accountInfo == null) {
            val account = GoogleSignIn.getLastSignedInAccount(context)
            if (account != null) {
                val title = account.displayName ?: ""
                accountInfo = Account(id, title, account.email ?: "N/A", account.photoUrl)
            }
        }
        return accountInfo
    }

    fun getAccessLevel(context: Context): Int {
        return prefs.getFilesAccessType(context)
    }

    /**
     * Only level 1 allows writes; 0 or any other value is read-only.
     */
    override fun isReadOnly(context: Context): Boolean {
        return getAccessLevel(context) != 1
    }

    /**
     * Clears the stored login state and every cached client, so the next call builds them with the
     * current account, scope and root URL. It does not call GoogleSignIn's own sign-out.
     */
    override fun signOut(context: Context) {
        prefs.logout(context)
        credential = null
        drive = null
        appDataDrive = null
        accountInfo = null
    }

    /**
     * The activity must be a BaseActivity or the cast throws. The LiveData is returned at once and
     * DriveResultCallback is given it to post the result later.
     */
    override fun login(activity: AppCompatActivity): LiveData<CloudLoginResult> {
        val liveData = MutableLiveData<CloudLoginResult>()
        val actionTag = activity.getString(R.string.google_drive)
        startAuthorization(activity as BaseActivity, actionTag, DriveResultCallback(activity, liveData))
        return liveData
    }

    /**
     * Requests the email, a server auth code with refresh forced, and the given scopes. A
     * background request tries a silent sign-in and reports through SignInCompleteListener;
     * otherwise the sign-in screen is launched and GoogleSignInCallback fills the LiveData. Either
     * way the LiveData is returned before any result arrives.
     */
    fun signInWithScopes(activity: BaseActivity, scope: Scope, backgroundSignIn: Boolean, vararg otherScopes: Scope): MutableLiveData<Any?> {
        val liveData = MutableLiveData<Any?>()
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestServerAuthCode(activity.getString(R.string.google_authentication_id), true)
            .requestScopes(scope, *otherScopes)
            .build()
        val client = GoogleSignIn.getClient(activity, signInOptions)
        if (backgroundSignIn) {
            // Try silent sign-in first
            val compositeCallback = SignInCompleteListener(activity, client, liveData)
            client.silentSignIn()
                .addOnCompleteListener(compositeCallback)

        } else {
            // Explicitly start sign in
            activity.launchActivityForResult(
                client.signInIntent,
                GoogleSignInCallback(liveData)
            )
        }
        return liveData
    }

    /**
     * Makes two requests: one fetches the file's thumbnailLink, the other GETs that link with the
     * same OAuth headers. A missing link, a failed request or a non-success status gives null, and
     * any exception is logged and swallowed.
     */
    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        var bytes: ByteArray? = null
        try {
            val drive = getDrive(context)
            val file = drive.files().get(fileId).setFields("thumbnailLink").execute()
            val thumbnailLink = file.thumbnailLink
            if (thumbnailLink == null) {
                throw IOException("thumbnailLink is null")
            }
            val httpClient = HttpClient
            val authHeaders = headers(context, fileId)
            val response: SPHttpResponse =
                httpClient.request(context, thumbnailLink, HttpClient.HttpMethod.GET, authHeaders, null)
            try {
                val rawResponse = response.response
                if (rawResponse.isSuccessful) {
                    val responseBody: ResponseBody? = rawResponse.body
                    if (responseBody != null) {
                        bytes = responseBody.bytes()
                    }
                }
            } catch (e: JSONException) {
                // These mapped exceptions are caught by the outer catch, so they only change what
                // gets logged; the caller still gets null.
                throw NetworkException.ParsingException(e)
            } catch (e: Exception) {
                throw NetworkException.UnknownException(e)
            } finally {
                // Closed whether or not the body was read, so the connection is released.
                response.close()
            }
            return bytes
        } catch (e: Exception) {
            Logger2.logError(TAG, e)
        }

        return bytes
    }

    /**
     * Replaces the content of an existing file. A 404 becomes FileNotFoundException and any other
     * HTTP status becomes HttpStatusException. All other failures are logged and become
     * SourceWriteException.
     */
    @Throws(FileNotFoundException::class, HttpStatusException::class, SourceWriteException::class)
    override fun upload(
        context: Context,
        fileId: String,
        inputStream: FileInputStream,
        onProgress: (Int) -> Unit
    ) {
        val drive = getDrive(context)
        try {
            // For a FileInputStream this is usually the bytes left in the file, and the progress
            // listener uses it as the total.
            val bytesRead = inputStream.available()
            val streamContent =
                InputStreamContent(null, inputStream)
            val uploadRequest = drive.files().update(fileId, null, streamContent)
            uploadRequest.mediaHttpUploader?.progressListener =
                UploadProgressListener(bytesRead, onProgress)
            uploadRequest.execute()
        } catch (e: HttpResponseException) {
            val statusCode = e.statusCode
            if (statusCode == HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                throw FileNotFoundException("id = $fileId")
            }
            throw HttpStatusException(statusCode, e)
        } catch (e: Exception) {
            Logger2.logError(TAG, e)
            throw SourceWriteException(context.getString(R.string.file_write_error), 2)
        }
    }

    /**
     * When the file has vanished during the permission check, this returns without deleting.
     * Request failures are logged and, except a 404, rethrown as a write error.
     */
    override fun delete(application: Application, fileId: String, shouldCheckPermissions: Boolean) {
        // A failed permission check can throw; only FileNotFoundException is caught here, and it
        // makes delete a no-op.
        if (shouldCheckPermissions) {
            val permissions: Permissions = try {
                getPermissions(application, fileId)
            } catch (e: FileNotFoundException) {
                Logger2.logError(TAG, e)
                return
            }
            if (!permissions.canDelete) {
                throw PermissionException(application.getString(R.string.content_delete_error), 2)
            }
        }
        val drive = getDrive(application)
        try {
            drive.files().delete(fileId).execute()
        } catch (e: HttpResponseException) {
            Logger2.logError(TAG, e)
            // A 404 counts as success because the file is already gone; other HTTP errors become a
            // write error.
            if (e.statusCode != HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                throw SourceWriteException(application.getString(R.string.file_write_error), 2)
            }
        } catch (e: IOException) {
            Logger2.logError(TAG, e)
            throw SourceWriteException(application.getString(R.string.file_write_error), 2)
        }
    }

    /**
     * Unlike delete, a file missing at the permission check throws FileNotFoundException here.
     * Only the name is sent in the update body.
     */
    override fun rename(application: Application, newName: String, fileId: String,
        shouldCheckPermissions: Boolean) {
        val identifier = fileId
        if (shouldCheckPermissions) {
            val permissions = getPermissions(application, fileId)
            if (!permissions.canRename) {
                throw PermissionException(application.getString(R.string.content_rename_error), 2)
            }
        }
        val drive = getDrive(application)
        try {
            val file = File()
            file.setName(newName)
            drive.files().update(identifier, file).execute()
            // Only a successful update returns. A 404 throws FileNotFoundException, and every
            // other failure falls through to the write error below.
            return
        } catch (e: HttpResponseException) {
            Logger2.logError(TAG, e)
            if (e.statusCode == HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                throw FileNotFoundException("id = $identifier")
            }
        } catch (e: IOException) {
            Logger2.logError(TAG, e)
        }
        throw SourceWriteException(application.getString(R.string.file_write_error), 2)
    }

    /**
     * Only the size field is requested. When Drive returns no size, the result is 0 rather than an
     * error.
     */
    @Throws(IOException::class)
    override fun getFileSize(context: Context, identifier: String): Long {
        val drive = getDrive(context)
        val size = drive.files().get(identifier).setFields("size").execute().getSize()
        if (size != null) {
            return size.toLong()
        }
        return 0
    }

    /**
     * No artwork URI is offered; artwork comes from fetchArtwork instead.
     */
    override fun hasArtworkUri(): Boolean = false

    override fun artworkUri(context: Context, fileId: String): Uri? {
        return null
    }

    override fun getFileUri(fileId: String): Uri {
        // alt=media returns the file content rather than its metadata. The request needs the
        // headers from headers().
        return Uri.parse("${rootUrl()}drive/v3/files/$fileId?alt=media")
    }

    /** Drive's root URL: the "drive_root_url" setting (a replacement server), else Google's. */
    fun rootUrl(): String = SettingsStore.preferences?.getString("drive_root_url", null) ?: Drive.DEFAULT_ROOT_URL

    /**
     * Throws AuthException when the token is null. Failures inside getAccessToken propagate as the
     * exceptions it maps.
     */
    override fun headers(context: Context, fileId: String): Map<String, String> {
        val accessToken = getAccessToken(context)
            ?: throw AuthException("accessToken is null")
        return mapOf("Authorization" to "OAuth $accessToken")
    }

    /**
     * Checks run from cheapest to costliest: needsSetup gives NO_ACCESS and read-only access gives
     * READ_ONLY, both without a network call. An owner gets FULL_ACCESS; otherwise each capability
     * Drive omits counts as false. For example, canRename true with canDelete null allows rename
     * but denies delete.
     */
    @Throws(FileNotFoundException::class, HttpStatusException::class, ConnectionException::class)
    override fun getPermissions(context: Context, fileId: String): Permissions {
        val identifier = fileId
        if (needsSetup(context)) {
            return Permissions.NO_ACCESS
        }
        if (isReadOnly(context)) {
            return Permissions.READ_ONLY
        }
        val drive = getDrive(context)
        val file: File
        try {
            file = drive.files().get(identifier).setFields("id,ownedByMe,capabilities").execute()
        } catch (e: HttpResponseException) {
            Logger2.logException(e)
            // 404 maps to FileNotFoundException, which delete treats as "nothing to do"; any other
            // status becomes HttpStatusException and non-HTTP failures become ConnectionException.
            if (e.statusCode == 404) {
                throw FileNotFoundException("id = $identifier")
            }
            throw HttpStatusException(e.statusCode, e)
        } catch (e: Exception) {
            throw ConnectionException(e)
        }

        if (file == null) {
            Logger2.error(TAG, "File with id $identifier is null")
            return Permissions.NO_ACCESS
        }

        if (file.ownedByMe == true) {
            // The owner has full access, capabilities are not needed.
            return Permissions.FULL_ACCESS
        }

        if (file.capabilities != null) {
            return Permissions(
                true,
                file.capabilities.canRename ?: false,
                file.capabilities.canModifyContent ?: false,
                file.capabilities.canDelete ?: false,
                file.capabilities.canShare ?: false
            )
        } else {
            Logger2.error(TAG, "Failed to determine file permission")
            return Permissions.NO_ACCESS
        }
    }

    /**
     * Auth failures become AuthException and network failures NetworkException.
     * Anything else becomes an IOException carrying only the message.
     */
    @Throws(IOException::class)
    fun getAccessToken(context: Context): String? {
        // UserRecoverableAuthIOException is a GoogleAuthIOException, so it must come first. It
        // also sends the recovery intent through sendCloudAuthError so the user can be prompted.
        try {
            return getCredential(context).getToken()
        } catch (e: UserRecoverableAuthIOException) {
            context.sendCloudAuthError(id, e.intent)
            throw AuthException(cause = e)
        } catch (e: GoogleAuthException) {
            throw AuthException(cause = e)
        } catch (e: GoogleAuthIOException) {
            throw AuthException(cause = e)
        } catch (e: SocketException) {
            throw ConnectionException(e)
        } catch (e: UnknownHostException) {
            throw ConnectionException(e)
        } catch (e: Exception) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw IOException(e.message)
        }

    }

    /**
     * Runs its Drive requests on the IO dispatcher and hands each batch of converted items to the
     * listener.
     */
    class DriveFileProvider:FileProvider2 {
        override suspend fun requestFiles(context: Context, callback: FileCallback) {
            // The callback must be a FilesUpdateListener or the cast throws.
            val filesListener = callback as FilesUpdateListener
            withContext(Dispatchers.IO) {
                var pageToken: String? = null
                // Each pass fetches one page. A failed request gives a null list and a null next
                // token, so it ends the walk the same way the last page does.
                while (true) {
                    val items = mutableListOf<DriveItem>()
                    val fileList: FileList? = try {
                        val query = getDrive(context).files().list()
                            .setSpaces("drive")
                            .setFields("nextPageToken, *")
                        query.setPageToken(pageToken).execute()
                    } catch (e: Exception) {
                        Logger2.errorWithCause(TAG, "pageToken = $pageToken", e)
                        null
                    }
                    val files = if (fileList != null) fileList.files else emptyList<File>()
                    pageToken = fileList?.nextPageToken
                    for (file in files) {
                        val fileItem = file.toDriveItem()
                        if (fileItem != null) {
                            items.add(fileItem)
                        }
                    }

                    // Pages where nothing converts to a DriveItem are not reported.
                    if (items.isNotEmpty()) {
                        filesListener.onUpdate(items)
                    }

                    // On the last page a changes start token is fetched only when none is stored,
                    // so an existing token from earlier syncs is kept and requestChanges resumes
                    // from it.
                    if (pageToken == null) {
                        val lastPageToken = prefs.getLastPageToken(context)
                        if (lastPageToken == null) {
                            val drive = getDrive(context)
                            val startPageToken = drive.changes().startPageToken
                                .execute()
                                .startPageToken
                            prefs.setLastPageToken(context, startPageToken)
                        }
                        break
                    }
                }
            }
        }

        override suspend fun requestChanges(context: Context, callback: FileCallback) {
            // The callback must be a ChangesUpdateListener or the cast throws.
            val changesListener = callback as ChangesUpdateListener
            withContext(Dispatchers.IO) {
                // Starts from the token stored by requestFiles or by an earlier requestChanges.
                var pageToken = withContext(Dispatchers.IO) {
                    prefs.getLastPageToken(context)
                }
                while (true) {
                    val driveItems = mutableListOf<DriveItem>()
                    // A failed page ends the loop with the stored token left as it was, so the
                    // next run replays from there. A recoverable auth error also sends its intent
                    // for the user.
                    val result = try {
                        val drive = getDrive(context)
                        val changes = drive.changes().list(pageToken)
                        changes.setSpaces("drive").setFields("nextPageToken, *")
                        changes.execute()
                    } catch (e: UserRecoverableAuthIOException) {
                        context.sendCloudAuthError(id, e.intent)
                        Logger2.errorWithCause(TAG, "pageToken = $pageToken", e)
                        null
                    } catch (e: Exception) {
                        Logger2.errorWithCause(TAG, "pageToken = $pageToken", e)
                        null
                    }

                    val files = mutableListOf<File>()
                    if (result != null) {
                        val changeList = result.changes

                        if (changeList != null) {
                            for (change in changeList) {
                                val fileItem = change.file
                                // A removed entry becomes DeletedItem and a trashed file becomes
                                // SoftDeletedItem, both keyed by the change's file id. All other
                                // files go through toDriveItem, which drops types it does not
                                // handle.
                                if (change.removed == true) {
                                    val fileId = change.fileId
                                    driveItems.add(DriveItem.DeletedItem(fileId, DriveItem.ItemScope.ALL))
                                } else if (fileItem?.trashed == true) {
                                    val fileId = change.fileId
                                    driveItems.add(DriveItem.SoftDeletedItem(fileId, DriveItem.ItemScope.ALL))
                                } else {
                                    files.add(change.file)
                                }
                            }
                        }
                        pageToken = result.nextPageToken
                    } else {
                        pageToken = null
                    }

                    for (file in files) {
                        val driveItem = file.toDriveItem()
                        if (driveItem != null) {
                            driveItems.add(driveItem)
                        }
                    }

                    if (driveItems.isNotEmpty()) {
                        changesListener.onUpdate(driveItems)
                    }

                    // Drive sends newStartPageToken only on the last page of changes. For example,
                    // across three pages the token is saved after the third, and intermediate
                    // pages leave the stored token alone.
                    val startPageToken = result?.newStartPageToken
                    if (startPageToken != null) {
                        prefs.setLastPageToken(context, startPageToken)
                    }

                    if (pageToken == null) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Needs both an id and a name, or returns null. The first owner supplies the owner name and
     * email, and the last parent is used as the parent. A MIME type containing "folder" gives a
     * FolderItem; an audio MIME type or an audio file name gives a FileItem; anything else gives
     * null.
     */
    fun File.toDriveItem(): DriveItem? {
        val identifier = this.id
        val name = this.name
        if (identifier == null || name == null) {
            return null
        }
        val mimeType = this.mimeType
        var username: String? = null
        var username1: String? = null
        var parentId: String? = null
        if (!this.owners.isNullOrEmpty()) {
            username1 = this.owners[0].displayName
            username = this.owners[0].emailAddress
        }
        val ownedByMe = this.ownedByMe ?: false
        if (!this.parents.isNullOrEmpty()) {
            parentId = this.parents.getOrNull(this.parents.lastIndex)
        }
        val isTrashed = this.trashed == true
        if (mimeType?.contains("folder") == true) {
            return DriveItem.FolderItem(
                fileId = identifier,
                pathLower = null,
                name = name,
                ownerDisplayName = username1,
                ownerEmail = username,
                parentId = parentId,
                isOwner = ownedByMe,
                isTrashed = isTrashed
            )
        }
        if (mimeType?.contains("audio") == true || AppUtil.isAudioFile(name)) {
            return DriveItem.FileItem(
                fileId = identifier,
                pathLower = null,
                fileName = name,
                ownerDisplayName = username1,
                ownerEmail = username,
                parentId = parentId,
                size = this.getSize() ?: 0L,
                isOwner = ownedByMe,
                lastModified = this.modifiedTime?.value ?: 0,
                createdDate = this.createdTime?.value ?: 0,
                isTrashed = isTrashed,
                tag = null,
                needsArtwork = false
            )
        }
        return null
    }

}
