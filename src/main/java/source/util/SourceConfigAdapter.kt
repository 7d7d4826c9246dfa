package source.util

import android.content.Context

/**
 * The server credentials of a WebDAV or ownCloud source, kept in its [SourcePreferences].
 */
class SourceConfigAdapter(val delegate: Any) {

    fun getServerUrl(context: Context): String? {
        // Works only when delegate is a SourcePreferences; returns null when the key is unset.
        return (delegate as SourcePreferences).getString(context, "server_url", null)
    }

    fun getUsername(context: Context): String? {
        return (delegate as SourcePreferences).getString(context, "username", null)
    }

    fun getAppPassword(context: Context): String? {
        return (delegate as SourcePreferences).getString(context, "app_password", null)
    }

    /** The DAV path under the server URL; null means the Nextcloud/ownCloud default. */
    fun getWebDavPath(context: Context): String? {
        return (delegate as SourcePreferences).getString(context, "webdav_path", null)
    }

    fun setServerUrl(context: Context, url: String?) {
        (delegate as SourcePreferences).putString(context, "server_url", url)
    }

    fun setUsername(context: Context, username: String?) {
        (delegate as SourcePreferences).putString(context, "username", username)
    }

    fun setPassword(context: Context, password: String?) {
        (delegate as SourcePreferences).putString(context, "app_password", password)
    }
}
