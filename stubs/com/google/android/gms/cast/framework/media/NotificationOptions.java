// Stand-in for play-services-cast-framework's media.NotificationOptions (not served here).
package com.google.android.gms.cast.framework.media;

public class NotificationOptions {
}
