package app.config

import com.google.android.gms.internal.measurement.zzpn
import com.google.android.gms.internal.measurement.zzpo
import com.google.android.gms.measurement.internal.zzfx
import okhttp3.HttpUrl

object HttpUrlUtils: FlagProvider {

    override fun getFlag(): Any {
        // Touches the flag registry first
        zzfx.a
        return (zzpn.b.a.a as zzpo).zzc()
    }

    fun stripTrailingEmptySegment(url: HttpUrl): HttpUrl {
        return if (url.pathSegments.last() == "") {
            url.newBuilder()
                .removePathSegment(url.pathSize - 1)
                .build()
        } else {
            url
        }
    }
}
