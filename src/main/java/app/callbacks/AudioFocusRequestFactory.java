/*
 * Creates a fresh AudioFocusRequest.Builder on each call, asking for transient audio focus with
 * AUDIOFOCUS_GAIN_TRANSIENT.
 */
package app.callbacks;

public final class AudioFocusRequestFactory {
    public static android.media.AudioFocusRequest.Builder newFocusRequestBuilder() {
        return new android.media.AudioFocusRequest.Builder(android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
}
