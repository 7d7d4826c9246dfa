/*
 * Runs Box session authentication for an activity and returns the session response.
 */
package app.source.dropbox

import app.ui.songs.BaseActivity
import com.box.androidsdk.content.models.BoxSession
import com.box.androidsdk.content.requests.BoxResponse

class BoxSignInResponseJob(private val session: BoxSession, private val owner: BaseActivity) {
    /**
     * Blocks until the sign-in has finished.
     */
    suspend fun run(): BoxResponse<BoxSession> {
        return session.authenticate(owner).get()
    }
}
