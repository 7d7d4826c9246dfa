// Stand-in for the Box Android Content SDK's BoxAuthentication (the SDK is not served). Sign-in is
// not rebuilt: the stand-in's auth info holds the token it was handed.
package com.box.androidsdk.content.auth

import com.box.androidsdk.content.models.BoxJsonObject
import com.box.androidsdk.content.models.BoxUser
import org.json.JSONObject

class BoxAuthentication {

    interface AuthListener {
        fun onRefreshed(info: BoxAuthenticationInfo)

        fun onAuthCreated(info: BoxAuthenticationInfo)

        fun onAuthFailure(info: BoxAuthenticationInfo, ex: Exception)

        fun onLoggedOut(info: BoxAuthenticationInfo, ex: Exception)
    }

    class BoxAuthenticationInfo(json: JSONObject = JSONObject()) : BoxJsonObject(json) {
        fun accessToken(): String? = getPropertyAsString("access_token")

        fun refreshToken(): String? = getPropertyAsString("refresh_token")

        /** Seconds the access token lasts from [getRefreshTime]. */
        fun expiresIn(): Long? = getPropertyAsLong("expires_in")

        /** Epoch milliseconds of the last sign-in or refresh. */
        fun getRefreshTime(): Long? = getPropertyAsLong("refresh_time")

        fun getUser(): BoxUser? = getPropertyAsObject("user")?.let { BoxUser(it) }
    }
}
