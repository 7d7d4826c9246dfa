package testutil

import android.content.Intent
import android.media.session.ISessionCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Handler
import android.os.Process
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stands in for the system's media session service, which Robolectric lacks (its MediaController
 * reaches no session): a session with a callback is known by its token, and a controller's media
 * button goes to that session's callback stub as the service sends it
 * (MediaSessionRecord.sendMediaButton).
 * A test that presses media buttons takes both: @Config(shadows = [SessionService::class,
 * SessionServiceController::class]).
 */
@Implements(MediaSession::class)
class SessionService : ShadowMediaSession() {
    @field:RealObject private lateinit var session: MediaSession

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        reflector(Real::class.java, session).setCallback(callback, handler)
        if (session !in sessions) sessions += session
    }

    @ForType(MediaSession::class)
    interface Real {
        @Direct fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
    }

    companion object {
        val sessions = mutableListOf<MediaSession>()
    }
}

@Implements(MediaController::class)
class SessionServiceController : ShadowMediaController() {
    @field:RealObject private lateinit var controller: MediaController

    @Implementation
    protected fun dispatchMediaButtonEvent(keyEvent: KeyEvent): Boolean {
        val session = SessionService.sessions.lastOrNull { it.sessionToken == controller.sessionToken } ?: return false
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session) as ISessionCallback
        stub.onMediaButtonFromController(controller.packageName, Process.myPid(), Process.myUid(),
            Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent))
        return true
    }
}
