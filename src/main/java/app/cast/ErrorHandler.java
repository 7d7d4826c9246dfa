package app.cast;

import app.functions.Function1;
import app.lang.UnitValue;

public final class ErrorHandler implements Function1 {

    public final WebServer owner;
    public final PostOnDone callback;

    public ErrorHandler(WebServer webServer, PostOnDone postOnDone) {
        this.owner = webServer;
        this.callback = postOnDone;
    }

    @Override
    public Object invoke(Object object) {
        PostOnDone callback;
        Throwable th = (Throwable) object;
        // On any error the server is marked ready and its job cleared. Only then is the completion
        // callback run with true.
        this.owner.ready = true;
        this.owner.job = null;
        callback = this.callback;
        callback.invoke(Boolean.TRUE);
        return UnitValue.INSTANCE;
    }
}
