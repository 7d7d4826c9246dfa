// Stand-in for the Box Android Content SDK (com.box.androidsdk:box-android-sdk), which is not served:
// only the members the app calls. The API base URL is a setting (SharedPreferences "box_sdk",
// keys "api_base_url" and "upload_base_url"), so the app can be pointed at a replacement server.
package com.box.androidsdk.content

import android.content.Context

object BoxConfig {
    @JvmField
    var CLIENT_ID: String? = null

    @JvmField
    var CLIENT_SECRET: String? = null

    /** The SharedPreferences file that holds the stand-in's settings. */
    const val PREFS_NAME = "box_sdk"

    @JvmStatic
    fun getBaseUri(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, 0).getString("api_base_url", null)
            ?: "https://api.box.com/2.0"

    @JvmStatic
    fun getUploadUri(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, 0).getString("upload_base_url", null)
            ?: "https://upload.box.com/api/2.0"
}
