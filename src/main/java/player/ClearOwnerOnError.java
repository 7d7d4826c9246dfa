/*
 * Completion handler bound to one MediaStoreObserver. When invoked it sets that observer's job to
 * null, with or without a throwable, so the observer no longer holds a job reference.
 */
package player;

import com.garrilin.player.MusicService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClearOwnerOnError implements Function1<Throwable, Unit> {

    public final MusicService.MediaStoreObserver owner;

    public ClearOwnerOnError(MusicService.MediaStoreObserver owner) {
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Throwable obj) {
        MusicService.MediaStoreObserver observer = this.owner;
        observer.setJob(null);
        return Unit.INSTANCE;
    }
}
