package player;

import com.garrilin.player.ExoDownloadService;

import app.common.UnitValue;
import app.functions.Function1;
import app.menu.dispatch.ContextUtilsKt;

public final class DownloadCompletionCallback implements Function1 {

    public final ExoDownloadService.DownloadListener service;

    public DownloadCompletionCallback(ExoDownloadService.DownloadListener service) {
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable it = (Throwable) obj;
        // A null Throwable means normal completion; only then is the song list refreshed, and a
        // non-null one is ignored.
        if (it == null) {
            ContextUtilsKt.sendRefreshSongList(this.service.context);
        }
        return UnitValue.INSTANCE;
    }
}
