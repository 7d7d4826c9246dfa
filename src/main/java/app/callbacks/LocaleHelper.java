/*
 * Returns the JVM's default locale for the DISPLAY category.
 */
package app.callbacks;

public final class LocaleHelper {
    public static java.util.Locale defaultLocale() {
        return java.util.Locale.getDefault(java.util.Locale.Category.DISPLAY);
    }
}
