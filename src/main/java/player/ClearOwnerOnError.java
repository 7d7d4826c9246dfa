package player;

import com.garrilin.player.MusicService;

import app.common.UnitValue;
import app.functions.Function1;

public final class ClearOwnerOnError implements Function1 {

    public final MusicService.MediaStoreObserver owner;

    public ClearOwnerOnError(MusicService.MediaStoreObserver owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        // Ignores the argument, so the job reference is cleared whether or not a Throwable was
        // passed.
        MusicService.MediaStoreObserver observer = this.owner;
        observer.job = null;
        return UnitValue.INSTANCE;
    }
}
