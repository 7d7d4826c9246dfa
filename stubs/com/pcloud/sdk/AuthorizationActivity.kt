// Stand-in for the sign-in part of the pCloud Android SDK (com.pcloud.sdk:android: AuthorizationActivity,
// AuthorizationRequest, AuthorizationResult, AuthorizationData), which is not served. Sign-in is not
// rebuilt: the activity hands back at once the token and API host of the stand-in's settings
// (SharedPreferences "pcloud_sdk", keys "access_token" and "api_host").
package com.pcloud.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

enum class AuthorizationResult {
    ACCESS_GRANTED,
    CANCELLED,
    ACCESS_DENIED,
    AUTH_ERROR
}

class AuthorizationData(
    val request: AuthorizationRequest?,
    val result: AuthorizationResult,
    val token: String?,
    val userId: Long,
    val apiHost: String?,
    val errorMessage: String?
) : Serializable

class AuthorizationRequest private constructor(
    val type: Type,
    val clientId: String,
    val permissions: Set<String>,
    val forceAccessApproval: Boolean
) : Serializable {

    enum class Type { TOKEN, CODE }

    class Builder internal constructor() {
        private var type: Type? = null
        private var clientId: String? = null
        private val permissions = LinkedHashSet<String>()
        private var forceAccessApproval = false

        fun setType(type: Type) = apply { this.type = type }

        fun setClientId(clientId: String) = apply { this.clientId = clientId }

        fun setForceAccessApproval(force: Boolean) = apply { forceAccessApproval = force }

        fun addPermission(permission: String) = apply { permissions.add(permission) }

        fun build(): AuthorizationRequest {
            val type = type ?: throw IllegalStateException("setType() not called.")
            val clientId = clientId ?: throw IllegalStateException("setClientId() not called.")
            return AuthorizationRequest(type, clientId, permissions, forceAccessApproval)
        }
    }

    companion object {
        @JvmStatic
        fun create() = Builder()
    }
}

class AuthorizationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val request = intent.getSerializableExtra(ARGUMENT_AUTH_REQUEST) as AuthorizationRequest?
        val settings = getSharedPreferences(PREFS_NAME, 0)
        val token = settings.getString("access_token", null)
        // A missing request gives AUTH_ERROR and a missing stored token gives ACCESS_DENIED.
        // Otherwise access is granted with the stored user_id (0 when absent) and api_host
        // (api.pcloud.com when absent). Each outcome is returned with RESULT_OK, and no pCloud
        // sign-in page is ever shown, unlike in the SDK.
        val data = if (request == null) {
            AuthorizationData(null, AuthorizationResult.AUTH_ERROR, null, 0, null, "no request")
        } else if (token == null) {
            AuthorizationData(request, AuthorizationResult.ACCESS_DENIED, null, 0, null, "no account")
        } else {
            AuthorizationData(
                request, AuthorizationResult.ACCESS_GRANTED, token, settings.getLong("user_id", 0),
                settings.getString("api_host", null) ?: "api.pcloud.com", null
            )
        }
        setResult(RESULT_OK, Intent().putExtra(KEY_AUTHORIZATION_DATA, data))
        finish()
    }

    companion object {
        const val ARGUMENT_AUTH_REQUEST = "com.pcloud.authentication.AuthorizationActivity.ARGUMENT_AUTH_REQUEST"
        private const val KEY_AUTHORIZATION_DATA = "com.pcloud.authentication.AuthorizationActivity.KEY_AUTHORIZATION_DATA"
        const val PREFS_NAME = "pcloud_sdk"

        @JvmStatic
        fun createIntent(context: Context, request: AuthorizationRequest): Intent =
            Intent(context, AuthorizationActivity::class.java).putExtra(ARGUMENT_AUTH_REQUEST, request)

        /** The sign-in result in an intent the activity answered with; cancelled when it has none. */
        @JvmStatic
        fun getResult(data: Intent): AuthorizationData {
            @Suppress("DEPRECATION")
            return data.getSerializableExtra(KEY_AUTHORIZATION_DATA) as AuthorizationData?
                ?: AuthorizationData(null, AuthorizationResult.CANCELLED, null, 0, null, null)
        }
    }
}
