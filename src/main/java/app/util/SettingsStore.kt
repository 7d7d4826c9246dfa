/*
 * Holds the app's shared preferences and helpers that read and write settings, including copying
 * SortSettings to and from JSON.
 */
package app.util

import android.content.SharedPreferences
import org.json.JSONException
import org.json.JSONObject
import settings.SortSettings

/**
 * Preferences ko globally access karne ke liye.
 */
public object SettingsStore {
    /**
     * Stays null until assigned elsewhere; removePreference returns and getListingItemSize falls
     * back to defaults while it is null.
     */
    @JvmField
    public var preferences: SharedPreferences? = null

    @Throws(JSONException::class)
    public fun writeSettingTo(setting: SortSettings, obj: JSONObject) {
        obj.put(setting.sortOrderKey, setting.sortType)
        obj.put(setting.ascendingKey, setting.isAscending)
    }

    public fun removePreference(key: String) {
        val prefs = preferences ?: return
        val editor = prefs.edit()
        editor.remove(key).apply()
    }

    public fun getListingItemSize(): Int {
        var listingItemSize = preferences
            ?.getString("listing_item_size", "0")
            ?.toIntOrNull() ?: 0

        // A stored, missing or unparsable 0 becomes 2 on a medium screen and 1 otherwise; any
        // other number is returned as stored.
        if (listingItemSize == 0) {
            listingItemSize = if (AppUtil.isMediumScreen()) 2 else 1
        }

        return listingItemSize
    }

    @Throws(JSONException::class)
    public fun readSettingFrom(setting: SortSettings, obj: JSONObject) {
        // Keys absent from the JSON leave the setting unchanged.
        if (obj.has(setting.sortOrderKey)) setting.sortType = obj.getInt(setting.sortOrderKey)
        if (obj.has(setting.ascendingKey)) setting.isAscending = obj.getBoolean(setting.ascendingKey)
    }

}
