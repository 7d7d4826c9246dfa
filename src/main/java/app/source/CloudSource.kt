package app.source

import android.content.Context
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import music.requests.Account

/**
 * A source on a server that the user signs in to.
 */
interface CloudSource : MusicSource {

    /** Starts the sign-in; the result is posted once. */
    fun login(activity: AppCompatActivity): LiveData<CloudLoginResult>

    fun isLoggedIn(context: Context): Boolean

    override fun needsSetup(context: Context): Boolean = !isLoggedIn(context)

    fun getAccount(context: Context): Account?

    fun signOut(context: Context)

    /** True when [artworkUri] gives the URI to play, instead of [getFileUri] with [headers]. */
    fun hasArtworkUri(): Boolean

    fun artworkUri(context: Context, fileId: String): Uri?

    /** The HTTP headers (authorization) that go with the file's URI. */
    fun headers(context: Context, fileId: String): Map<String, String>

    data class CloudLoginResult(
        val success: Boolean,
        val account: Account?,
        val message: String?
    )
}
