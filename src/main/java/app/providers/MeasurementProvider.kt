/*
 * Supplies its flag result by reading a value from the Google Play services measurement library
 * each time the result is accessed.
 */
package app.providers

import app.config.FlagProvider
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.measurement.internal.zzfx

object MeasurementProvider : FlagProvider {
    override val result: Any? get() {
        zzfx.a
        return zzoy.b.get().B()
    }

}
