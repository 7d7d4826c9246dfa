/*
 * Builds each thread that an executor asks for by handing the runnable to O4_2.a.
 */
package app.callbacks;

import com.inmobi.media.O4_2;

import java.util.concurrent.ThreadFactory;

public final class ApplicationThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return O4_2.a(runnable);
    }
}
