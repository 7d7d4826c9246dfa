/*
 * Throws NullPointerException with the given message when the checked reference is null.
 */
package di;

public final class NullChecks {

    public static void checkNotNull(Object aNew, String aarModuleLocation) {
        if (aNew == null) {
            throw new NullPointerException(aarModuleLocation);
        }
    }
}
