package app.config

import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx

/**
 * Every session callback is a no-op, so session events change nothing in this object.
 */
object CastSessionListener: FlagProvider, SessionManagerListener<Session> {
    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        // Narrowed to Int with toInt and returned boxed as Any.
        return zzoy.b.get().x().toInt()
    }

    override fun a(
        session: Session,
        code: Int
    ) {

    }

    override fun c(
        session: Session,
        sessionId: String
    ) {

    }

    override fun d(
        session: Session,
        code: Int
    ) {

    }

    override fun m(
        session: Session,
        flag: Boolean
    ) {

    }

    override fun n(
        session: Session,
        code: Int
    ) {

    }

    override fun o(session: Session) {

    }

}
