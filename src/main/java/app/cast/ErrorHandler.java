/*
 * Completion handler for a WebServer job: whatever Throwable it receives, it marks the server
 * ready, clears its job and reports TRUE to a PostOnDone, which posts the stored callback to the
 * main handler.
 */
package app.cast;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ErrorHandler implements Function1<Throwable, Unit> {

    public final WebServer owner;
    public final PostOnDone callback;

    public ErrorHandler(WebServer webServer, PostOnDone postOnDone) {
        this.owner = webServer;
        this.callback = postOnDone;
    }

    @Override
    public Unit invoke(Throwable object) {
        this.owner.setReady(true);
        this.owner.setJob(null);
        this.callback.invoke(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
