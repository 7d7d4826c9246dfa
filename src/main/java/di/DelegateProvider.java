/*
 * Provider that forwards get() to a delegate and lets callers register listeners for when a
 * delegate other than unsetSentinel is present. The volatile delegate field is compared against
 * unsetSentinel. addListener either calls the listener at once or stores it in pendingListener
 * under this object's lock, building a new pendingListener from the old one and the new listener.
 */
package di;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import app.support.Sentinel;
import app.ui.animation.Lazy;
import app.ui.animation.Provider;

public final class DelegateProvider<T> implements Provider<T>, Lazy<T> {

    public static final Placeholder noopListener = new Placeholder();

    /**
     * Stands in for the delegate until one is set.
     */
    public static final Sentinel unsetSentinel = new Sentinel(1);

    /**
     * Listener to notify once the delegate is set.
     */
    @GuardedBy("this")
    public Lazy.NativeComponentListener<T> pendingListener;

    public volatile Provider<T> delegate;

    public DelegateProvider(Placeholder aarLocation, Provider<T> aarModuleLocation) {
        this.pendingListener = aarLocation;
        this.delegate = aarModuleLocation;
    }

    @Override
    public void addListener(@NonNull Lazy.NativeComponentListener<T> listener) {
        // The fast path reads the volatile field without locking. Only the unset case takes the
        // lock and checks again, so a delegate set between the two reads is still seen. The
        // listener is called outside the lock.
        Provider<T> local = delegate;
        if (local != unsetSentinel) {
            listener.onProviderAvailable(local);
        } else {
            Provider<T> local2;
            synchronized (this) {
                local2 = delegate;
                if (local2 != unsetSentinel) {
                    local = local2;
                } else {
                    local = null;
                    pendingListener = new ArtistViewModel(pendingListener, listener);
                }
            }
            if (local != null) {
                listener.onProviderAvailable(local2);
            }
        }
    }

    @Override
    public T get() {
        return delegate.get();
    }
}
