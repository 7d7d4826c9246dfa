/*
 * Completion handler bound to a TerminalStateNotificationHelper that sends a song-list refresh
 * through the helper's context.
 */
package player;

import com.garrilin.player.ExoDownloadService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.menu.dispatch.ContextUtilsKt;

public final class DownloadCompletionCallback implements Function1<Throwable, Unit> {

    public final ExoDownloadService.TerminalStateNotificationHelper service;

    public DownloadCompletionCallback(ExoDownloadService.TerminalStateNotificationHelper service) {
        this.service = service;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        // A null throwable means the work ended without error. When a throwable is passed, nothing
        // is sent.
        if (obj == null) {
            ContextUtilsKt.sendRefreshSongList(this.service.getContext());
        }
        return Unit.INSTANCE;
    }
}
