// Stand-in for androidx.mediarouter's MediaRouter (mediarouter is not served here): only the
// default (local) route exists, plus the cast route while a cast session is connected.
package androidx.mediarouter.media;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;

public final class MediaRouter {
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    private final Context context;

    private MediaRouter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MediaRouter getInstance(Context context) {
        // New router each call, any thread; the library's is shared and main-thread only.
        return new MediaRouter(context);
    }

    public RouteInfo getSelectedRoute() {
        boolean casting = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession() != null;
        return new RouteInfo(!casting);
    }

    public void unselect(int reason) {
        // Unlike the library, no range check on reason.
        CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(reason == UNSELECT_REASON_STOPPED);
    }

    public static final class RouteInfo {
        private final boolean isDefault;

        RouteInfo(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }
}
