/*
 * Returns PackageInfoFlags built from the value 0, meaning no extra flags.
 */
package app.callbacks;

public final class PackageInfoFlagsHelper {
    public static android.content.pm.PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        return android.content.pm.PackageManager.PackageInfoFlags.of(0L);
    }
}
