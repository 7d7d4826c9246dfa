/*
 * Builds new objects for Gson's ObjectConstructor interface, and its companion turns the extras of
 * the intent held in AuthActivity.c into a Credential, or null when there is none.
 */
package app.auth

import android.content.Intent
import app.credentials.Credential
import com.dropbox.core.android.AuthActivity
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.r_2

internal class AuthTokenFactory : ObjectConstructor<Any> {

    /**
     * Each call returns a fresh r_2 instance and keeps no state.
     */
    override fun construct(): Any {
        return r_2<Any?, Any?>()
    }

    companion object {

        @JvmStatic
        fun tokenFromIntent(): Credential? {
            var intent: Intent? = AuthActivity.c
            if (intent != null) {
                var accessToken: String? = intent.getStringExtra("ACCESS_TOKEN")
                val accessSecret = intent.getStringExtra("ACCESS_SECRET")
                val uid = intent.getStringExtra("UID")
                // Returns null unless ACCESS_TOKEN, ACCESS_SECRET and UID are all present and
                // non-empty.
                if (accessToken != null && accessToken != "" && accessSecret != null && accessSecret != "" && uid != null && uid != "") {
                    val key = intent.getStringExtra("CONSUMER_KEY")
                    val refreshToken = intent.getStringExtra("REFRESH_TOKEN")
                    var expiration: Long? = intent.getLongExtra("EXPIRES_AT", -1L)
                    // A missing EXPIRES_AT reads as the default -1, so any negative value becomes
                    // null, meaning no expiry.
                    if (expiration!! < 0L) expiration = null as Long?
                    return Credential(accessSecret, expiration, refreshToken, key, null)
                }
            }
            return null
        }
    }


}
