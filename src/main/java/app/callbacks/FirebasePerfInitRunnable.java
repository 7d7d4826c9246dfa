/*
 * Runnable that, for any kind but 0, completes setup of a UserConsentState; kind 0 only calls
 * M1_2.c on target. Setup reads the context and package name from the CoreApp, builds privacy
 * handlers, chooses a log source for a new EventTransport, fills the application-info protos, sets
 * initialized and finally drains pendingEvents onto the executor. The order matters: the
 * AndroidInfo proto uses the package name stored earlier, and queued events are dispatched only
 * after initialized is set.
 */
package app.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;

import appstate.AppStateTracker;

import com.google.protobuf.r_2;
import com.inmobi.media.M1_2;

import common.OptionalValue;
import common.RateLimit;

import config.LogSourceFlag;
import config.PerfConfig;

import core.CoreApp;

import delivery.DeliveryFactory;

import inject.Provider;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import proto.AndroidInfoProto;
import proto.ApplicationInfoProto;

import transport.DispatchTask;
import transport.EventTransport;
import transport.PrivacyHandlers;
import transport.UserConsentState;
import transport.WaitForConfig;

public final class FirebasePerfInitRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FirebasePerfInitRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                M1_2.c((M1_2) target);
                break;
            default:
                UserConsentState state = (UserConsentState) target;
                CoreApp firebaseApp = state.firebaseApp;
                firebaseApp.checkNotDeleted();
                // Both the context and the package name are kept on state; the package name is
                // reused later for the AndroidInfo proto.
                state.packageName = (state.appContext = firebaseApp.context).getPackageName();
                state.perfConfig = PerfConfig.getInstance();
                Context ctx = state.appContext;
                TimeUnit tu = TimeUnit.MINUTES;
                RateLimit rate = new RateLimit(100L, 1L, tu);
                state.privacyHandlers = new PrivacyHandlers(ctx, rate);
                state.appStateTracker = AppStateTracker.getInstance();
                Object logger = EventTransport.logger;
                Provider<DeliveryFactory> factoryProvider = state.deliveryFactoryProvider;
                PerfConfig config = state.perfConfig;
                LogSourceFlag cachedFlag = LogSourceFlag.instance;
                LogSourceFlag flag;
                // The shared LogSourceFlag is created lazily under the class lock, so concurrent
                // runs end up with one instance.
                synchronized (LogSourceFlag.class) {
                    if (LogSourceFlag.instance == null) {
                        LogSourceFlag.instance = new LogSourceFlag();
                    }
                    flag = LogSourceFlag.instance;
                }
                // -1 is the fallback value; it is used as a key in logSourceNames like any other,
                // so it only yields a name if that map has a -1 entry.
                Long remoteValue = config.remoteConfig.getRemoteConfigValueOrDefault("fpr_log_source", -1L);
                Map<Long, String> logSources = LogSourceFlag.logSourceNames;
                String logSource;
                // A known remote log source is cached; otherwise the cached value or the default is used.
                if (logSources.containsKey(remoteValue) && (logSource = logSources.get(remoteValue)) != null) {
                    config.deviceCache.setValue("com.google.firebase.perf.LogSourceName", logSource);
                } else {
                    // Example: a remote value missing from logSourceNames, with no flag value
                    // stored, gives FIREPERF; deviceCache is written only in the branch above.
                    OptionalValue<String> cached = config.getFlagValue(flag);
                    if (cached.isPresent()) {
                        logSource = cached.get();
                    } else {
                        logSource = "FIREPERF";
                    }
                }
                state.transport = new EventTransport(factoryProvider, logSource);
                ConcurrentLinkedQueue<WaitForConfig> pending = state.pendingEvents;
                AppStateTracker tracker = state.appStateTracker;
                UserConsentState instance = UserConsentState.instance;
                // The tracker gets a WeakReference to the static UserConsentState.instance, so
                // registration alone does not keep that object alive.
                tracker.register(new WeakReference<>(instance));
                ApplicationInfoProto.Builder appInfo = ApplicationInfoProto.newBuilder();
                state.applicationInfo = appInfo;
                CoreApp currentApp = state.firebaseApp;
                currentApp.checkNotDeleted();
                String appId = currentApp.options.applicationId;
                // Every proto setter below follows a call to n() on the same builder and writes
                // through that builder's b field.
                appInfo.n();
                ApplicationInfoProto.setAppId(appInfo.b, appId);
                r_2.a_2 androidInfo = AndroidInfoProto.newBuilder();
                String packageName = state.packageName;
                androidInfo.n();
                AndroidInfoProto.setPackageName((AndroidInfoProto) androidInfo.b, packageName);
                androidInfo.n();
                AndroidInfoProto.setSdkVersion((AndroidInfoProto) androidInfo.b);
                Context context = state.appContext;
                // Stays empty unless the package manager returns a non-null versionName.
                String versionName = "";
                try {
                    String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (name != null) {
                        versionName = name;
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    // The version name stays empty when the package can't be found.
                }
                androidInfo.n();
                AndroidInfoProto.setVersionName((AndroidInfoProto) androidInfo.b, versionName);
                appInfo.n();
                ApplicationInfoProto.setAndroidInfo(appInfo.b, (AndroidInfoProto) androidInfo.l());
                state.initialized.set(true);
                // The drain loop stops as soon as it sees the queue empty; events added after that
                // remain in pending.
                while (!pending.isEmpty()) {
                    // poll can return null if another thread takes the last event between isEmpty
                    // and poll.
                    WaitForConfig event = pending.poll();
                    if (event != null) {
                        // Events are dispatched on state.executor, each in its own DispatchTask,
                        // not run on this thread.
                        state.executor.execute(new DispatchTask(state, event));
                    }
                }
                break;
        }
    }
}
