// Stand-in for play-services-cast-framework's CastContext (not served here): the process-wide
// cast entry point with its SessionManager and cast state. No devices are discovered. As the
// framework does, its first getSharedInstance creates the OptionsProvider that the application's
// OPTIONS_PROVIDER_CLASS_NAME meta-data names and keeps its CastOptions; without one it throws.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    /**
     * Moves only when SessionManager starts or ends a session, since nothing is discovered; the
     * framework also changes it as devices appear and vanish.
     */
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        this.sessionManager = new SessionManager(this);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // Only getCastOptions is asked of the provider; the framework also calls its
            // getAdditionalSessionProviders.
            instance = new CastContext(app, createOptionsProvider(app).getCastOptions(app));
        }
        return instance;
    }

    private static OptionsProvider createOptionsProvider(Context context) {
        String name = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                name = metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (name == null) {
            throw new IllegalStateException("The application names no cast OptionsProvider in its meta-data "
                    + "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        }
        try {
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to create the cast OptionsProvider " + name, e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        if (castState == state) {
            return;
        }
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
