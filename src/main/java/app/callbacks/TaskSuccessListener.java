/*
 * Play services task success listener that passes its stored Function1, built from an f1_2, and
 * each success value to g1_2.a.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.inmobi.media.g1_2;

import app.functions.Function1;

public final class TaskSuccessListener implements OnSuccessListener {
    public final Function1 listener;
    public TaskSuccessListener(com.inmobi.media.f1_2 listener) {
        this.listener = listener;
    }
    @Override
    public final void onSuccess(Object value) {
        g1_2.a(listener, value);
    }
}
