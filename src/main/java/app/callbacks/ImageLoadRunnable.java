/*
 * Runnable that, by kind, either passes an f7_2 target and a Context extra to f7_2.a, or passes a
 * Uri extra and an ImageView target to ImageViewUtils.c.
 */
package app.callbacks;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.inmobi.media.f7_2;

public final class ImageLoadRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ImageLoadRunnable(int kind, Object target, Object extra) {
        this.kind = kind; this.target = target; this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                f7_2.a((f7_2) target, (Context) extra);
                break;
            default:
                ImageView imageView = (ImageView) target;
                // The Uri goes first and the ImageView second, the reverse of the target and extra
                // order.
                ImageViewUtils.c((Uri) extra, imageView);
                break;
        }
    }
}
