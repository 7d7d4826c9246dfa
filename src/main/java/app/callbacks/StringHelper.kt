/*
 * Two string helpers: one joins a prefix, a fragment's string form and a suffix, and the other
 * lowercases text under a given locale.
 */
package app.callbacks

import androidx.fragment.app.Fragment
import java.util.Locale

object StringHelper {
    fun concatWithFragment(prefix: String, fragment: Fragment?, suffix: String?): String {
        // StringBuilder.append writes a null fragment or suffix as the text "null".
        return StringBuilder(prefix).append(fragment).append(suffix).toString()
    }

    fun toLowerCaseLocalized(location: Locale, message: String, fragment: String, localeKey: Locale, labelOrigin: String): String {
        return fragment.lowercase(localeKey)
    }
}
