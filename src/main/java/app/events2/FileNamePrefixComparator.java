/*
 * Orders files by the first PREFIX_LENGTH (15) characters of their names, so "event0000000007_"
 * and "event0000000007" compare equal; a name shorter than 15 characters makes substring throw.
 */
package app.events2;

import java.io.File;
import java.util.Comparator;

public final class FileNamePrefixComparator implements Comparator<File> {
    @Override
    public final int compare(File file, File file2) {
        return file.getName().substring(0, SessionEventStore.PREFIX_LENGTH).compareTo(file2.getName().substring(0, SessionEventStore.PREFIX_LENGTH));
    }
}
