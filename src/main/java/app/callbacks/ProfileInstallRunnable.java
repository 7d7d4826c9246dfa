/*
 * Runnable with three branches by kind. Kind 0 passes an Ab to Ab.b, kind 1 hands a Context to a
 * new background executor, and any other kind commits a SharedPreferences.Editor.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

import com.inmobi.media.Ab;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ProfileInstallRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Ab.b((Ab) target);
                break;
            case 1:
                // A new executor is created on every run; with zero core threads and a zero
                // keep-alive, its one worker ends as soon as it is idle.
                Context context = (Context) target;
                // Runs the profile installer on a single background thread.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()).execute(new androidx.profileinstaller.c_2(context));
                break;
            default:
                SharedPreferences.Editor editor = (SharedPreferences.Editor) target;
                // commit writes synchronously and blocks this thread until done, unlike apply.
                editor.commit();
                break;
        }
    }
}
