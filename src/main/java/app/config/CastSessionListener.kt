/*
 * Gives SessionManagerListener<Session> empty bodies for six of its callbacks, so a subclass only
 * has to provide the rest.
 */
package app.config

import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * No-op for the ending, resume and suspend callbacks; subclasses (BaseActivity) supply the
 * starting ones.
 */
abstract class CastSessionListener : SessionManagerListener<Session> {

    /**
     * Each body below is empty, so ended, resuming, resumed, suspended, ending and resume-failed
     * events are dropped unless a subclass overrides them.
     */
    override fun onSessionEnded(
        session: Session,
        error: Int
    ) {

    }

    override fun onSessionResuming(
        session: Session,
        sessionId: String
    ) {

    }

    override fun onSessionResumeFailed(
        session: Session,
        error: Int
    ) {

    }

    override fun onSessionResumed(
        session: Session,
        wasSuspended: Boolean
    ) {

    }

    override fun onSessionSuspended(
        session: Session,
        reason: Int
    ) {

    }

    override fun onSessionEnding(session: Session) {

    }

}
