package app.paths

import app.config.FlagProvider
import com.google.android.gms.internal.measurement.zzrj
import com.google.android.gms.internal.measurement.zzrk
import com.google.android.gms.measurement.internal.zzfx

object ConfigSourceC : FlagProvider {
    override fun provide(): Any? {
        // Makes sure the flag registry is initialised first.
        zzfx.a
        // The cast throws ClassCastException when the looked-up object is not a zzrk.
        return (zzrj.b.a.a as zzrk).L()
    }
}
