// Stand-in for the SafeDK ad-monitoring SDK's start-up hook (not served by the registry): the SDK
// is not rebuilt, so the hook that MainApplication.onCreate calls starts nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
