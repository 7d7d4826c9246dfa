/*
 * Builds entries for a string-keyed cache of at most 20 entries when a lookup misses. create reads
 * the stored config for the key, passes it through the host, and then returns whatever the host's
 * own cache holds for that key.
 */
package app.config

import androidx.collection.LruCache
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzc
import com.google.android.gms.measurement.internal.zzhs
import com.google.android.gms.measurement.internal.zzib
import com.google.android.gms.measurement.internal.zzpf

class EesConfigCache(val host: zzhs) : LruCache<String, zzc>(20) {
    override fun create(key: String): zzc? {
        Preconditions.e(key)
        host.h()

        Preconditions.e(key)
        val dataStore = host.b.c
        zzpf.S(dataStore)
        // A key with no stored config yields null, so LruCache caches nothing and the next get for
        // that key runs create again.
        val dbConfig = dataStore.findConfig(key) ?: return null

        val logger = host.a.f
        zzib.l(logger)
        logger.n.b(key, "Populate EES config from database on cache miss. appId")

        val config = host.p(key, dbConfig.a)

        host.o(key, config)

        // Copy the entries of the host's cache under its lock and look the key up in the copy
        val cache = host.j
        val safeSnapshot = cache.snapshot()

        // The result is read from host.j rather than from config, so it is null whenever host.j
        // holds nothing under key.
        return safeSnapshot[key] as zzc?
    }
}
