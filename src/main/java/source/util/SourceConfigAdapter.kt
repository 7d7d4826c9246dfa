package source.util

import app.config.AnalyticsEventListener
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.measurement.internal.zzli

class SourceConfigAdapter(val delegate: Any) : AnalyticsEventListener {
    override fun logEvent(context: String, message: String, data: Bundle?) {
        // The cast comes before the context check, so a delegate of another type throws
        // ClassCastException even for a non-empty context.
        val client = delegate as zzli
        // Only an empty context is accepted; anything else throws.
        if (!TextUtils.isEmpty(context)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        client.l("auto", "_err", data, true, true, System.currentTimeMillis())
    }

    fun getServerUrl(context: Context): String? {
        // Works only when delegate is a SourcePreferences; returns null when the key is unset.
        return (delegate as SourcePreferences).getString(context, "server_url", null)
    }

    fun getUsername(context: Context): String? {
        return (delegate as SourcePreferences).getString(context, "username", null)
    }
}
