/*
 * Base class for WebDAV-style cloud sources that keep a server URL, username and password in
 * per-source preferences and send an Authorization header with every file request. Sign-in runs
 * through login, which opens the WebDAV login form with a WebDavSignInCallback; that callback
 * saves the entered values and then calls the subclass's validateCredentials, whose result reaches
 * the LiveData that login returned. Subclasses supply the header, the file URL and the credential
 * check.
 */
package app.source.dropbox

import android.content.Context
import android.net.Uri
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.db.AppDatabase
import app.ui.songs.BaseActivity
import app.util.AppUtil
import app.source.CloudSource
import app.source.SourceException
import com.garrilin.MainApplication
import music.requests.Account
import source.util.SourceConfigAdapter
import source.util.SourcePreferences

abstract class BaseWebDav(prefs: SourcePreferences) : CloudSource {
    val prefs = prefs
    val credentials = SourceConfigAdapter(prefs)

    /** The Authorization header value for the stored credentials. */
    abstract fun getAuthHeader(context: Context): String

    /** The http(s) URL of the file on the server. */
    abstract override fun artworkUri(context: Context, fileId: String): Uri

    /**
     * Looks up the stored lower-case path of a folder or song for this source's id. An id with no
     * matching row throws an HTTP 404 exception instead of returning null.
     */
    fun resolveFileUrl(fileId: String, isFolder: Boolean): String {
        val db = AppDatabase.SqlHelpers.instance
        return (if (isFolder) {
            db.getFolderPathLower(fileId, this.id)
        } else {
            db.getSongPathLower(fileId, this.id)
        })
            ?: throw SourceException.HttpStatusException(404, null)
    }

    final override fun isOfflineCapable() = false

    /** Tags are read from the files by the metadata retrieval. */
    final override fun skipsMetadataRetrieval() = false

    override fun isReadOnly(context: Context) = false

    /**
     * Clears every entry in the preferences returned by prefs. Subclasses that override this must
     * still call it, or the stored state survives sign-out.
     */
    @CallSuper
    override fun signOut(context: Context) {
        prefs.getPreferences(context)
            .edit()
            .clear()
            .apply()
    }

    /**
     * Returns null while setup is still needed. Once setup is done, a blank URL or username is
     * treated as broken configuration and throws rather than giving an incomplete account.
     */
    final override fun getAccount(context: Context): Account? {
        if (needsSetup(context)) {
            return null
        } else {
            val credentials = this.credentials
            val url = credentials.getServerUrl(context)
            val username = credentials.getUsername(context)
            if (url.isNullOrBlank() || username.isNullOrBlank()) {
                throw SourceException.AuthException(
                    "${getTitle(context)} credentials not fully configured."
                )
            }
            return Account(id, username, url, null)
        }
    }

    /** WebDAV has no server-side artwork. */
    final override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        return null
    }

    final override fun getFileUri(fileId: String): Uri {
        return AppUtil.buildSongUri(fileId, this.id)
    }

    /** The file streams from [artworkUri] with [headers]. */
    final override fun hasArtworkUri() = true

    /**
     * The auth header is sent unchanged as the Authorization value. Without credentials,
     * re-authentication is required (getAuthHeader throws).
     */
    final override fun headers(context: Context, fileId: String): Map<String, String> {
        val authToken = getAuthHeader(context)
        return mapOf("Authorization" to authToken)
    }

    final override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /**
     * Returns the files access type, which WebDavSignInCallback sets to 1 on every sign-in.
     */
    fun getSchemaVersion(context: Context): Int {
        return prefs.getFilesAccessType(context)
    }

    final override fun isLoggedIn(context: Context): Boolean {
        return prefs.isLoggedIn(context)
    }

    final override fun init(application: MainApplication) {
    }

    final override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    /**
     * The activity must be a BaseActivity, or the cast throws. The returned LiveData stays empty
     * until the callback has validated the entered credentials.
     */
    final override fun login(activity: AppCompatActivity): MutableLiveData<CloudSource.CloudLoginResult> {
        val owner = activity as BaseActivity
        val data = MutableLiveData<CloudSource.CloudLoginResult>()
        owner.showWebDavLogin(this, null, null, callback = WebDavSignInCallback(
            this,
            owner.applicationContext,
            owner,
            data
        ))
        return data
    }

    abstract suspend fun validateCredentials(context: Context): CloudSource.CloudLoginResult
}
