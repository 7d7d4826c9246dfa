// Stand-in for MSAL (com.microsoft.identity.client: msal), which is not served: the called members
// only. Sign-in is not rebuilt: signIn() hands back at once the account and token of the stand-in's
// settings (SharedPreferences "msal", keys "access_token", "username" and "account_id").
package com.microsoft.identity.client

import android.app.Activity
import android.content.Context
import com.microsoft.identity.client.exception.MsalException

interface IAccount {
    val id: String
    val username: String
}

interface IAuthenticationResult {
    val accessToken: String
    val account: IAccount
    val scope: Array<String>
}

interface AuthenticationCallback {
    fun onSuccess(authenticationResult: IAuthenticationResult)

    fun onError(exception: MsalException?)

    fun onCancel()
}

class SignInParameters private constructor(
    val activity: Activity?,
    val loginHint: String?,
    val scopes: List<String>,
    val callback: AuthenticationCallback?
) {
    class Builder internal constructor() {
        private var activity: Activity? = null
        private var loginHint: String? = null
        private var scopes: List<String> = emptyList()
        private var callback: AuthenticationCallback? = null

        fun withActivity(activity: Activity) = apply { this.activity = activity }

        fun withLoginHint(loginHint: String?) = apply { this.loginHint = loginHint }

        fun withScopes(scopes: List<String>) = apply { this.scopes = scopes }

        fun withCallback(callback: AuthenticationCallback) = apply { this.callback = callback }

        fun build() = SignInParameters(activity, loginHint, scopes, callback)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

interface ISingleAccountPublicClientApplication {
    fun signIn(signInParameters: SignInParameters)

    /** Blocking; true when an account was signed out. */
    fun signOut(): Boolean
}

object PublicClientApplication {
    const val PREFS_NAME = "msal"

    /** Blocking, like MSAL's; [configFileResourceId] names the MSAL configuration (unused here). */
    @JvmStatic
    fun createSingleAccountPublicClientApplication(
        context: Context,
        configFileResourceId: Int
    ): ISingleAccountPublicClientApplication = StandInApplication(context.applicationContext)

    private class StandInApplication(private val context: Context) : ISingleAccountPublicClientApplication {
        private val settings get() = context.getSharedPreferences(PREFS_NAME, 0)

        // Answers at once on the caller's thread, with no sign-in screen, ignoring activity and
        // loginHint; MSAL's signIn runs an interactive sign-in and calls back later.
        override fun signIn(signInParameters: SignInParameters) {
            val callback = signInParameters.callback ?: return
            val token = settings.getString("access_token", null)
            if (token == null) {
                callback.onError(MsalException("no_account", "The stand-in has no account"))
                return
            }
            val username = settings.getString("username", null) ?: ""
            val accountId = settings.getString("account_id", null) ?: username
            settings.edit().putBoolean("signed_in", true).apply()
            callback.onSuccess(object : IAuthenticationResult {
                override val accessToken: String = token
                override val account = object : IAccount {
                    override val id = accountId
                    override val username = username
                }
                // Echoes the requested scopes, not scopes granted by a server as in MSAL.
                override val scope = signInParameters.scopes.toTypedArray()
            })
        }

        // Keeps the stored token, so the next signIn succeeds at once; MSAL's signOut removes the
        // account.
        override fun signOut(): Boolean {
            val wasSignedIn = settings.getBoolean("signed_in", false)
            settings.edit().putBoolean("signed_in", false).apply()
            return wasSignedIn
        }
    }
}
