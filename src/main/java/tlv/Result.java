/*
 * Holds either a value or an error from a computation. fromCallable runs the callable and stores
 * any Exception it throws. getOrThrow then returns the value or throws that error.
 */
package tlv;

import java.util.concurrent.Callable;

public final class Result<T, E extends Throwable> {

    public final T value;

    public final E error;

    public Result(Object aarLocation, Exception aarModuleLocation) {
        this.value = (T) aarLocation;
        this.error = (E) aarModuleLocation;
    }

    public static Result ofError(Exception aarLocation) {
        return new Result(null, aarLocation);
    }

    public static <T> Result<T, Exception> fromCallable(Callable<T> aarLocation) {
        try {
            return new Result(aarLocation.call(), null);
        } catch (Exception e) {
            return ofError(e);
        }
    }

    public final T getOrThrow() throws E {
        T local = this.value;
        // A null value counts as failure, so a callable that returns null takes the throwing path
        // here.
        if (local == null) {
            throw this.error;
        }
        return local;
    }
}
