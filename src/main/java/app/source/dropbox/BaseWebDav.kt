package app.source.dropbox

import android.content.Context
import android.net.Uri
import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData
import app.db.AppDatabase
import app.ui.songs.BaseActivity
import app.util.AppUtil
import cloud.CloudSource
import cloud.SourceException
import com.garrilin.MainApplication
import music.requests.Account2
import source.util.SourceConfigAdapter
import source.util.SourcePreferences

/**
 * All settings and credentials for this source live in prefs. credentials reads and writes the
 * same store.
 */
abstract class BaseWebDav(prefs: SourcePreferences) : CloudSource {
    val prefs = prefs
    val credentials = SourceConfigAdapter(prefs)

    abstract fun prepareAccount(context: Context)

    /**
     * Looks up the stored lower-case path for this source only. A missing row is reported as HTTP
     * 404.
     */
    fun resolveFileUrl(fileId: String, isFolder: Boolean): String {
        val db = AppDatabase.getInstance()
        return (if (isFolder) {
            db.getFolderPathLower(fileId, this.id)
        } else {
            db.getSongPathLower(fileId, this.id)
        })
            ?: throw SourceException.HttpStatusException(404, null)
    }

    final override fun syncsToDisk() = false

    /**
     * Clears every preference of this source, including credentials and the enabled flag.
     * Overrides must call super.
     */
    @CallSuper
    override fun logout(context: Context) {
        prefs.getPreferences(context)
            .edit()
            .clear()
            .apply()
    }

    /**
     * Returns null while setup is still needed. Once set up, a blank URL or username throws
     * instead of returning null.
     */
    final override fun getAccount(context: Context): Account2? {
        if (needsSetup(context)) {
            return null
        } else {
            val credentials = this.credentials
            val url = credentials.getServerUrl(context)
            val username = credentials.getUsername(context)
            if (url.isNullOrBlank() || username.isNullOrBlank()) {
                throw SourceException.SourceAuthRequiredException(
                    "${getDisplayName(context)} credentials not fully configured."
                )
            }
            return Account2(id, username, url, null)
        }
    }

    final override fun getThumbnail(context: Context, fileId: String): ByteArray? {
        throw SourceException.NotSupportedException(null, null, null)
    }

    final override fun getFileUri(fileId: String): Uri {
        return AppUtil.buildSongUri(fileId, this.id)
    }

    /**
     * The access token is sent unchanged as the Authorization value. With no token,
     * re-authentication is required.
     */
    final override fun getRequestHeaders(context: Context, fileId: String): Map<String, String> {
        val authToken = getAccessToken(context) ?: throw SourceException.SourceAuthRequiredException("accessToken is null")
        return mapOf("Authorization" to authToken)
    }

    final override fun setAutoSync(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    /**
     * The schema version is the files access type, which sign-in sets to 1.
     */
    final override fun getSchemaVersion(context: Context): Int {
        return prefs.getFilesAccessType(context)
    }

    final override fun hasSavedLogin(context: Context): Boolean {
        return prefs.isLoggedIn(context)
    }

    final override fun onAppCreate(app: MainApplication) {
    }

    final override fun isEnabled(context: Context): Boolean {
        return prefs.isEnabled(context)
    }

    /**
     * Returns the LiveData at once. It gets a value only after the login form is submitted and
     * validation ends.
     */
    final override fun signIn(owner: BaseActivity): MutableLiveData<CloudSource.CloudLoginResult?> {
        val data = MutableLiveData<CloudSource.CloudLoginResult?>()
        owner.showWebDavLogin(this, null, null, listener = WebDavSignInCallback(
            this,
            owner.applicationContext,
            owner,
            data
        ))
        return data
    }

    abstract suspend fun validateCredentials(context: Context): CloudSource.CloudLoginResult
}
