/*
 * Runs one of three deferred actions on one target, picked by kind. Kind 1 does not do the work
 * itself: it submits a WorkUnitTask for the unit to that unit's own executor, so the work runs
 * wherever that executor puts it.
 */
package app.callbacks;

import work.WorkUnit;
import work.WorkUnitTask;

import com.applovin.impl.v1_2;
import com.inmobi.media.kf;
import com.inmobi.media.lf;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public TaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // The kind selects which deferred action runs on the target.
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                kf.a((lf) this.target);
                return;
            case 1:
                WorkUnit workUnit = (WorkUnit) this.target;
                workUnit.executor.execute(new WorkUnitTask(workUnit));
                return;
            default:
                // Every kind other than 0 and 1 lands here.
                v1_2.H((v1_2) this.target);
                return;
        }
    }
}
