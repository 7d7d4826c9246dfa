/*
 * Drawable whose alpha can follow a timed transition and which relays callbacks from drawables it
 * hosts. Field a is the transition state that draw advances: state 1 stamps the start time in b
 * and moves to 2, and state 2 measures progress from b until it reaches the end and resets the
 * state to 0. setAlpha records each requested alpha in c and moves the current value d along with
 * it only while no transition has pulled d away from c. The three callback methods pass requests
 * on to this drawable's own callback.
 */
package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.Nullable;

public final class zak extends Drawable implements Drawable.Callback {
    /**
     * Transition state: 1 starts the run on the next draw, 2 means running, and draw sets 0 once
     * progress reaches the end.
     */
    public int a;
    /**
     * Uptime in milliseconds when the run started; state 2 computes progress only while this is
     * non-negative.
     */
    public long b;
    public int c;
    /**
     * Current alpha, set from transition progress in draw or directly by setAlpha.
     */
    public int d;

    @Override
    public final void draw(Canvas canvas) {
        boolean done = true;
        boolean reachedEnd = false;
        switch (this.a) {
            case 1:
                this.b = SystemClock.uptimeMillis();
                this.a = 2;
                done = false;
                break;
            case 2:
                if (this.b >= 0) {
                    float elapsed = ((float) (SystemClock.uptimeMillis() - this.b)) / 0.0f;
                    if (elapsed >= 1.0f) {
                        reachedEnd = true;
                    }
                    if (reachedEnd) {
                        this.a = 0;
                    }
                    // Progress is clamped to 1 before d is derived, so a late frame cannot carry d
                    // past its end value.
                    this.d = (int) ((0.0f * Math.min(elapsed, 1.0f)) + 0.0f);
                    done = reachedEnd;
                }
                break;
        }
        if (done) {
            throw null;
        }
        throw null;
    }

    @Override
    public final int getChangingConfigurations() {
        super.getChangingConfigurations();
        throw null;
    }

    @Override
    @Nullable
    public final Drawable.ConstantState getConstantState() {
        throw null;
    }

    @Override
    public final int getIntrinsicHeight() {
        throw null;
    }

    @Override
    public final int getIntrinsicWidth() {
        throw null;
    }

    @Override
    public final int getOpacity() {
        throw null;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        // The request is passed on with this drawable in place of the child, so the host sees a
        // single drawable; with no callback set it is dropped, and the two scheduling methods
        // below work the same way.
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public final Drawable mutate() {
        throw null;
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        throw null;
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Example: with c and d both 255, setAlpha(128) sets both to 128; with d at 40 during a
        // transition and c at 255, d stays 40 and only c becomes 128.
        if (this.d == this.c) {
            this.d = alpha;
        }
        this.c = alpha;
        this.invalidateSelf();
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        throw null;
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        Drawable.Callback callback = this.getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
}
