/*
 * Each invoke builds a new MediaBrowserCompat for the host activity, aimed at MusicService and
 * reporting through the activity's mediaBrowserCallback. It never calls connect, so the caller
 * must start the connection.
 */
package app.ui.songs;

import android.content.ComponentName;
import android.support.v4.media.MediaBrowserCompat;

import kotlin.jvm.functions.Function0;

import com.garrilin.player.MusicService;

// Creates the MediaBrowserCompat connected to MusicService.
public final class MediaBrowserFactory implements Function0 {

    public final BaseActivity host;

    public MediaBrowserFactory(BaseActivity host) {
        this.host = host;
    }

    @Override
    public Object invoke() {
        int defaultFlag = BaseActivity.DEFAULT_FLAG;
        return new MediaBrowserCompat(host, new ComponentName(host, MusicService.class), host.mediaBrowserCallback, null);
    }
}
