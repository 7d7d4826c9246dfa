/*
 * Deletes the named shared-preferences file through Context; requires API 24.
 */
package app.callbacks;

import android.content.Context;

public final class PrefsDeleter {
  public static void delSp(Context context, String name) {
    context.deleteSharedPreferences(name);
  }
}
