package app.ui.songs;

import com.applovin.impl.y7_2;

// Runnable shared by two call sites, selected by kind.
public final class DeferredRunnable implements Runnable {

    // 0 = refresh the fragment's adapter; any other value forwards to y7_2.d
    public final int kind;
    public final Object target;

    public DeferredRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // The cast follows kind, so target must be a BaseSongsFragment for 0 and a y7_2 otherwise.
        // A wrong pairing throws ClassCastException here, not at construction.
        switch (kind) {
            case 0:
                ((BaseSongsFragment) target).adapter.notifyDataSetChanged();
                break;
            default:
                y7_2.d((y7_2) target);
                break;
        }
    }
}
