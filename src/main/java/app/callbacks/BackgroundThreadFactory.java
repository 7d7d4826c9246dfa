/*
 * Builds each requested thread through O4_2.b; it differs from ApplicationThreadFactory only in
 * that call.
 */
package app.callbacks;

import com.inmobi.media.O4_2;

import java.util.concurrent.ThreadFactory;

public final class BackgroundThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return O4_2.b(runnable);
    }
}
