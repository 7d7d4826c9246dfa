/*
 * Runnable that holds a MusicService and a flag. When run with the flag set and the service not
 * reporting foreground state, it calls stopForegroundCompat on that service.
 */
package player;

import com.garrilin.player.MusicService;

import app.menu.dispatch.ContextUtilsKt;

public final class ServiceStartTask implements Runnable {

    @Override
    public final void run() {
        if (startForeground) {
            if (!service.isForeground()) {
                ContextUtilsKt.stopForegroundCompat(service);
            }
        } else {
            int requestCode = MusicService.DEFAULT_CODE;
        }
    }

    public final boolean startForeground;

    public final MusicService service;

    public ServiceStartTask(boolean startForeground, MusicService musicService) {
        this.startForeground = startForeground;
        this.service = musicService;
    }
}
