// Stand-in for the Box Android Content SDK's BoxSession (the SDK is not served). Sign-in is not
// rebuilt: authenticate() takes the token of the stand-in's settings (SharedPreferences "box_sdk",
// key "access_token"), asks the API for the current user (GET users/me) and keeps both, like the SDK
// keeps the last signed-in user's auth info.
package com.box.androidsdk.content.models

import android.content.Context
import com.box.androidsdk.content.BoxConfig
import com.box.androidsdk.content.BoxException
import com.box.androidsdk.content.BoxFutureTask
import com.box.androidsdk.content.auth.BoxAuthentication
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo
import com.box.androidsdk.content.requests.BoxRequest
import com.box.androidsdk.content.requests.BoxResponse
import java.util.concurrent.Callable
import org.json.JSONObject

class BoxSession(context: Context) {
    val applicationContext: Context = context.applicationContext

    private var authListener: BoxAuthentication.AuthListener? = null

    private val prefs = applicationContext.getSharedPreferences(BoxConfig.PREFS_NAME, 0)

    private var authInfo: BoxAuthenticationInfo? =
        prefs.getString("auth_info", null)?.let { BoxAuthenticationInfo(JSONObject(it)) }

    fun setSessionAuthListener(listener: BoxAuthentication.AuthListener?) {
        authListener = listener
    }

    fun getAuthInfo(): BoxAuthenticationInfo? = authInfo

    fun getUser(): BoxUser? = authInfo?.getUser()

    fun getUserId(): String? = getUser()?.id

    private fun storeAuthInfo(info: BoxAuthenticationInfo?) {
        authInfo = info
        prefs.edit().putString("auth_info", info?.toJson()).apply()
    }

    /** Signs in with the stand-in's token and looks up the user it belongs to. */
    fun authenticate(context: Context): BoxFutureTask<BoxSession> = BoxFutureTask(Callable {
        val token = prefs.getString("access_token", null)
        try {
            if (token == null) {
                throw BoxException("no access token", 401)
            }
            val user = BoxRequest.execute(
                this, "GET", "${BoxConfig.getBaseUri(applicationContext)}/users/me", emptyMap(), null, token
            )
            val info = BoxAuthenticationInfo(JSONObject().apply {
                put("access_token", token)
                put("refresh_time", System.currentTimeMillis())
                put("expires_in", 3600L)
                put("user", user)
            })
            storeAuthInfo(info)
            authListener?.onAuthCreated(info)
            BoxResponse(this, null)
        } catch (e: Exception) {
            BoxResponse<BoxSession>(null, e)
        }
    })

    /** The stand-in's token does not expire: a refresh only restarts its lifetime. */
    fun refresh(): BoxFutureTask<BoxSession> = BoxFutureTask(Callable {
        val info = authInfo
        if (info == null) {
            val e = BoxException.RefreshFailure(BoxException("not signed in", 401))
            authListener?.onAuthFailure(BoxAuthenticationInfo(), e)
            BoxResponse<BoxSession>(null, e)
        } else {
            info.json.put("refresh_time", System.currentTimeMillis())
            storeAuthInfo(info)
            authListener?.onRefreshed(info)
            BoxResponse(this, null)
        }
    })

    fun logout(): BoxFutureTask<BoxSession> = BoxFutureTask(Callable {
        val info = authInfo ?: BoxAuthenticationInfo()
        storeAuthInfo(null)
        authListener?.onLoggedOut(info, BoxException("logged out"))
        BoxResponse(this, null)
    })
}
