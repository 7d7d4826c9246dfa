package app.ui.activity;

import android.content.Intent;

import com.inmobi.media.R6_2;

// Reads the "lpTelemetryControlInfo" parcelable from an intent.
public final class TelemetryIntents {

    public static Object getTelemetryControlInfo(Intent intent) {
        // This typed overload exists only from API 33. It yields null if the extra is absent or of
        // another class.
        return intent.getParcelableExtra("lpTelemetryControlInfo", R6_2.class);
    }
}
