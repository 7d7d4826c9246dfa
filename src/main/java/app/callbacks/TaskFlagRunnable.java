/*
 * Runnable that holds a t4_2 and a boolean and, when run, calls t4_2.a with the task, null and the
 * flag.
 */
package app.callbacks;

import com.inmobi.media.t4_2;

public final class TaskFlagRunnable implements Runnable {
    public final t4_2 task;
    public final boolean flag;

    public TaskFlagRunnable(t4_2 task, boolean flag) {
        this.task = task; this.flag = flag;
    }

    @Override
    public final void run() {
        t4_2.a(task, null, flag);
    }
}
