/*
 * Accepts a directory entry only when its name starts with "event"; the directory argument is
 * ignored.
 */
package app.events2;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String str) {
        return str.startsWith("event");
    }
}
