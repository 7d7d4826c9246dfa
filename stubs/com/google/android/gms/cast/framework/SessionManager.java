// Stand-in for play-services-cast-framework's SessionManager (not served here). There is no
// device discovery: a session exists only after startSession(deviceName) is called (by a test or
// a caller that stands for the route chooser); endCurrentSession ends it as the real one does.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final CastContext castContext;
    private final List<Object[]> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * sessionClass is stored but never checked, so each listener hears about every session; the
     * framework notifies a listener only for sessions of its class.
     */
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (Object[] entry : listeners) {
            if (entry[0] == listener) {
                return;
            }
        }
        listeners.add(new Object[] {listener, sessionClass});
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.removeIf(entry -> entry[0] == listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    /** Connects to the named device (what the route chooser does on a real device). */
    public CastSession startSession(String deviceName) {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession(UUID.randomUUID().toString(), deviceName);
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<Session> listener : snapshot()) {
            listener.onSessionStarting(session);
        }
        session.setConnected(true);
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<Session> listener : snapshot()) {
            listener.onSessionStarted(session, session.getSessionId());
        }
        return session;
    }

    /**
     * stopCasting is ignored; the framework uses it to decide whether to stop the receiver
     * application.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<Session> listener : snapshot()) {
            listener.onSessionEnding(session);
        }
        session.setConnected(false);
        currentSession = null;
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<Session> listener : snapshot()) {
            listener.onSessionEnded(session, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<Session>> snapshot() {
        List<SessionManagerListener<Session>> copy = new ArrayList<>();
        for (Object[] entry : listeners) {
            copy.add((SessionManagerListener<Session>) entry[0]);
        }
        return copy;
    }
}
