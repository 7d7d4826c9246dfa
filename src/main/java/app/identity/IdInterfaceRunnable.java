/*
 * Runs one of two actions chosen by kind. For 0, it passes target to InMobiUnifiedIdService.b. For
 * any other value, it treats target as a View and asks the input method manager to show the soft
 * keyboard for it. A target that does not match the kind throws ClassCastException.
 */
package app.identity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import com.inmobi.unifiedId.InMobiUnifiedIdService;

public final class IdInterfaceRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IdInterfaceRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InMobiUnifiedIdService.b((InMobiUnifiedIdInterface) this.target);
                return;
            default:
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
        }
    }
}
