package com.google.android.gms.internal.play_billing;

import androidx.annotation.Nullable;

public final class I1 {
    /**
     * Shared instance made without registering any thread, so its fields stay null.
     */
    public static final I1 c = new I1(0);
    @Nullable public volatile Thread a;
    @Nullable public volatile I1 b;

    public I1() {
        zzq.f.c(this, Thread.currentThread());
    }

    // Creates an instance without registering the current thread
    public I1(int unused) {}
}
