// Stand-in for the Nextcloud/ownCloud Android library (com.owncloud.android.lib.common
// OwnCloudCredentials, OwnCloudBasicCredentials, OwnCloudCredentialsFactory), which is not served.
package com.owncloud.android.lib.common

import okhttp3.Credentials

interface OwnCloudCredentials {
    fun getUsername(): String?
    fun getAuthToken(): String?
    fun applyTo(client: OwnCloudClient)
}

/** HTTP Basic credentials; [preemptiveMode] sends them with every request. */
class OwnCloudBasicCredentials(
    private val username: String,
    private val password: String,
    val preemptiveMode: Boolean = true
) : OwnCloudCredentials {

    override fun getUsername(): String = username

    override fun getAuthToken(): String = password

    override fun applyTo(client: OwnCloudClient) {
        client.authHeader = Credentials.basic(username, password, Charsets.UTF_8)
    }
}

object OwnCloudCredentialsFactory {
    @JvmStatic
    fun newBasicCredentials(username: String, password: String): OwnCloudCredentials =
        OwnCloudBasicCredentials(username, password)
}
