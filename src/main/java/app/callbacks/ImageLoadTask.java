/*
 * Defers one view-bound call. Kind 0 casts the view to ec and passes the String argument to ec.b,
 * and any other kind passes a Uri and the view as an ImageView to ImageViewUtils.d.
 */
package app.callbacks;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.inmobi.media.ec;

public final class ImageLoadTask implements Runnable {
    public final View view;
    /**
     * Typed as Comparable so one field can hold either the String or the Uri, since both implement
     * it.
     */
    public final Comparable argument;

    public final int kind;

    public ImageLoadTask(final View view, final Comparable argument, final int kind) {
        this.kind = kind;
        this.view = view;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ec.b((ec) view, (String) argument);
                break;
            default:
                ImageView imageView = (ImageView) view;
                ImageViewUtils.d((Uri) argument, imageView);
                break;
        }
    }
}
