package settings

import app.util.SettingsStore

/**
 * One stored sort choice: the sort type under [sortOrderKey] and the direction under
 * [ascendingKey], both kept in the shared preferences. Values are read on every access, so a
 * change made elsewhere applies at once; without preferences the defaults are returned and
 * writes are dropped.
 */
abstract class SortSettings {
    abstract val defaultSort: Int
    abstract val sortOrderKey: String
    abstract val ascendingKey: String

    /**
     * Direction used while nothing is stored under [ascendingKey].
     */
    open val defaultAscending: Boolean
        get() = true

    var sortType: Int
        get() = SettingsStore.preferences?.getInt(sortOrderKey, defaultSort) ?: defaultSort
        set(value) {
            SettingsStore.preferences?.edit()?.putInt(sortOrderKey, value)?.apply()
        }

    var isAscending: Boolean
        get() = SettingsStore.preferences?.getBoolean(ascendingKey, defaultAscending) ?: defaultAscending
        set(value) {
            SettingsStore.preferences?.edit()?.putBoolean(ascendingKey, value)?.apply()
        }

    var isDescending: Boolean
        get() = !isAscending
        set(value) {
            isAscending = !value
        }
}
