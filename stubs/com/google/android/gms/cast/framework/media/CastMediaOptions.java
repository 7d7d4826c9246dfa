// Stand-in for play-services-cast-framework's media.CastMediaOptions (not served here).
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private boolean mediaSessionEnabled = true;
    private NotificationOptions notificationOptions;

    public boolean getMediaSessionEnabled() {
        return mediaSessionEnabled;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public static class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setMediaSessionEnabled(boolean enabled) {
            options.mediaSessionEnabled = enabled;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
