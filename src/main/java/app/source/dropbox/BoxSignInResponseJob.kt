package app.source.dropbox

import app.ui.songs.BaseActivity
import com.box.androidsdk.content.models.BoxSession

class BoxSignInResponseJob(private val session: BoxSession, private val owner: BaseActivity) {
    suspend fun run(): Any? {
        // The result is returned untyped as Any?, so callers must cast it.
        return session.v(owner).get()
    }
}
