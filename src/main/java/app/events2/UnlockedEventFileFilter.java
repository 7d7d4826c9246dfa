/*
 * Accepts event files whose names do not end with "_", the lock marker, so locked events escape
 * trimming.
 */
package app.events2;

import java.io.File;
import java.io.FilenameFilter;

public final class UnlockedEventFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith("event") && !str.endsWith("_");
    }
}
