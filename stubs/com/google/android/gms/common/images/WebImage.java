// Stand-in for play-services-base's com.google.android.gms.common.images.WebImage (the Cast
// framework is not served here): an image URL attached to cast media metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
