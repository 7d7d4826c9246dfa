package app.paths

import app.config.FlagProvider
import com.google.android.gms.internal.measurement.zzrg
import com.google.android.gms.internal.measurement.zzrh
import com.google.android.gms.measurement.internal.zzfx

object ConfigSourceB : FlagProvider {
    override fun provide(): Any? {
        // Makes sure the flag registry is initialised first.
        zzfx.a
        // The cast throws ClassCastException when the looked-up object is not a zzrh.
        return (zzrg.b.a.a as zzrh).M()
    }
}
