/*
 * Defers one of two insertions. Kind 0 hands a LinkedHashMap and an F6_2 to J6_2.a. Any other kind
 * asks an EntryCache to build an entry for an EntryKey, then adds it to the cache's entries.
 */
package app.callbacks;

import cache.EntryCache;

import com.inmobi.media.F6_2;
import com.inmobi.media.J6_2;

import entries.CacheEntry;

import java.util.LinkedHashMap;

import keys.EntryKey;

public final class MapPutTask implements Runnable {
    public final Object target;
    public final Object argument;

    public final int kind;

    public MapPutTask(final int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                J6_2.a((LinkedHashMap) target, (F6_2) argument);
                break;
            default:
                EntryCache cache = (EntryCache) target;
                CacheEntry entry = cache.createEntry((EntryKey) argument);
                // createEntry may return null, and then the cache's entries stay unchanged.
                if (entry != null) {
                    cache.entries.add(entry);
                }
                break;
        }
    }
}
