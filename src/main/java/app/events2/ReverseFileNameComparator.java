/*
 * Orders files by name in descending lexicographic order, by swapping the operands of
 * String.compareTo.
 */
package app.events2;

import java.io.File;
import java.util.Comparator;

public final class ReverseFileNameComparator implements Comparator<File> {
    @Override
    public final int compare(File file, File file2) {
        return file2.getName().compareTo(file.getName());
    }
}
