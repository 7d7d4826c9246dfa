package app.model

import android.content.Context
import app.data.DataRepository

/**
 * Contract for loading a single item by its ID.
 */
interface ItemLoader {
    /**
     * Loads a single item by its ID.
     *
     * @param context Context used for the lookup
     * @param itemId The identifier of the item to load
     * @param isOnline Whether the item is fetched online
     */
    fun create(repository: DataRepository, context: Context, itemId: String, isOnline: Boolean): Result<Any>
}
