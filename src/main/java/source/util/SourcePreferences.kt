/*
 * Keeps one music source's state in a SharedPreferences file named prefsName: enabled and
 * logged-in flags, a files access type, the account as JSON, a user id, and a last page token.
 * Every access goes through getPreferences, which opens the file once and caches it. Writes log
 * the key and value and use apply, so memory updates at once and the disk write happens later.
 */
package source.util

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import music.requests.Account
import org.json.JSONObject
import app.util.Logger2

class SourcePreferences(val prefsName: String) {
    var preferences: SharedPreferences? = null

    fun isEnabled(context: Context): Boolean {
        // Defaults to true, so a source with no stored flag counts as enabled.
        return getBoolean(context, "is_enable", defaultValue = true)
    }

    fun setEnabled(context: Context, enabled: Boolean) {
        putBoolean(context, "is_enable", enabled)
    }

    fun getFilesAccessType(context: Context): Int {
        return getPreferences(context).getInt("files_access_type", 0)
    }

    /**
     * Marks the source as logged in and enabled before storing the type, using three separate
     * apply calls rather than a single edit.
     */
    fun setFilesAccessType(type: Int, context: Context) {
        putBoolean(context, "is_logged_in", true)
        setEnabled(context, true)
        Logger2.debug(prefsName, "Key = files_access_type, value = $type")
        getPreferences(context).edit().putInt("files_access_type", type).apply()
    }

    fun isLoggedIn(context: Context): Boolean {
        return getBoolean(context, "is_logged_in", defaultValue = false)
    }

    /**
     * Clears the account, user id and page token by writing null, which removes each key.
     * files_access_type and is_enable are kept.
     */
    fun logout(context: Context) {
        putBoolean(context, "is_logged_in", false)
        setUserAccount(context, null)
        putString(context, "user_id", null)
        setLastPageToken(context, null)
    }

    /**
     * A missing field in the stored JSON makes getString throw; the exception is caught and
     * logged, and null is returned. profile_photo is written by setUserAccount but never read back
     * here.
     */
    fun getUserAccount(context: Context): Account? {
        val accountStr = getString(context, "user_account", null)
        if (accountStr != null) {
            try {
                val json = JSONObject(accountStr)
                return Account(
                    json.getString("source_id"),
                    json.getString("name"),
                    json.getString("email"),
                    null
                )
            } catch (e: Exception) {
                Logger2.error("SourcePreferences", "Invalid JSON $accountStr")
            }
        }
        return null
    }

    fun setUserAccount(context: Context, account: Account?) {
        val json = account?.let {
            JSONObject().apply {
                put("source_id", it.sourceId)
                put("name", it.userName)
                put("email", it.email)
                val photo = it.profilePhoto
                // A Uri or String photo is stored through toString. Any other type becomes null,
                // and putting null leaves profile_photo out of the JSON.
                val photoValue: Any? = when (photo) {
                    is Uri -> photo
                    is String -> photo
                    else -> null
                }
                put("profile_photo", photoValue?.toString())
            }.toString()
        }
        putString(context, "user_account", json)
    }

    fun getLastPageToken(context: Context): String? {
        return getString(context, "last_page_token", null)
    }

    fun setLastPageToken(context: Context, token: String?) {
        putString(context, "last_page_token", token)
    }

    /**
     * Uses the application context, so the cached instance does not hold the caller's context.
     * Mode 0 is MODE_PRIVATE.
     */
    fun getPreferences(context: Context): SharedPreferences {
        if (preferences == null) {
            preferences = context.applicationContext.getSharedPreferences(prefsName, 0)
        }
        return preferences!!
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return getPreferences(context).getBoolean(key, defaultValue)
    }

    fun getString(context: Context, key: String, defaultValue: String?): String? {
        return getPreferences(context).getString(key, defaultValue)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        Logger2.debug(prefsName, "Key = $key, value = $value")
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    fun putString(context: Context, key: String, value: String?) {
        Logger2.debug(prefsName, "Key = $key, value = $value")
        getPreferences(context).edit().putString(key, value).apply()
    }
}
