/*
 * Defers E1_2.a on the stored ad view and layout; the constructor accepts an InMobiAudio and keeps
 * it under its RelativeLayout type.
 */
package app.callbacks;

import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAudio;
import com.inmobi.media.E1_2;

public final class LayoutAttachTask implements Runnable {
    public final E1_2 adView;
    public final RelativeLayout layout;

    public LayoutAttachTask(E1_2 adView, InMobiAudio layout) {
        this.adView = adView;
        this.layout = layout;
    }

    @Override
    public final void run() {
        E1_2.a(adView, layout);
    }
}
