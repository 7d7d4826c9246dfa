/*
 * Keeps a paged list of genres in the genres LiveData. fetchAsync either reloads from the first
 * row or appends the next 250 rows, and records in hasMoreRows whether another page may exist.
 * getAllGenres builds the row filter from the trash and blacklist flags, source availability and
 * the downloaded-only setting, then runs GenreListQuery on the IO dispatcher. fetchAsync sets
 * LiveData value directly, so it must be called on the main thread.
 */
package app.viewmodels

import android.app.Application
import android.database.DatabaseUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.model.Genre
import app.repository.GenreListQuery
import app.util.Logger2
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import music.sort.GenreSort
import source.util.SourceUtil

class GenreViewModel(
        application: Application
) : AndroidViewModel(application) {
    var job: Job? = null

    val genres = MutableLiveData<ArrayList<Genre>>()

    var hasMoreRows = false

    suspend fun fetchAsync(reset: Boolean) {

        val currentList = genres.value ?: arrayListOf()

        val newList = if (reset) {
            // A reset reloads at least 250 rows and never fewer than are already loaded, so with
            // 400 rows shown it asks for 400.
            val limit = if (currentList.size > 250) currentList.size else 250
            getAllGenres(limit = limit.toString()).also {
                // A full page means more rows may exist: 250 of 250 sets true, while 180 of 250
                // sets false.
                hasMoreRows = it.size >= limit
            }
        } else {
            // This uses the SQLite "offset,count" form, so with 500 rows loaded it skips 500 and
            // returns up to 250.
            val more = getAllGenres(limit = "${currentList.size},250")

            if (more.isEmpty()) {
                hasMoreRows = false
            } else {
                // Any non-empty page sets true, even a short one, and the next call then gets
                // nothing and clears it.
                hasMoreRows = true
                // currentList is the same object held by genres, so it grows in place, and the
                // assignment below sets it again to notify observers.
                currentList.addAll(more)
            }
            currentList
        }

        genres.value = newList

        Logger2.d("GenreList", "fetch, reset = $reset, hasMoreRows = $hasMoreRows, count = ${newList.size}")
    }

    suspend fun getAllGenres(limit: String?): ArrayList<Genre> =
            application.run {
                val sortBy = GenreSort().run {
                    var sortOrder = "genre COLLATE NOCASE"
                    if (isDescending) sortOrder += " DESC"
                    sortOrder
                }

                // concatenateWhere joins two clauses as (a) AND (b), and returns the other clause
                // when either one is empty or null.
                var where: String? = "is_blacklisted != 1"

                // Skip songs whose parent folder is blacklisted for the same source
                where = DatabaseUtils.concatenateWhere(
                        where,
                        DatabaseUtils.concatenateWhere(
                                "parent_id NOT IN (SELECT d.file_id FROM my_folders d WHERE d.is_blacklisted = 1 AND d.source_id = my_songs.source_id)",
                                null
                        )
                )

                where = when (SettingsStore.preferences?.getBoolean("is_downloaded_only", false)
                        ?: false) {
                    true -> {
                        SourceUtil.sources.forEach { source ->
                            where = when {
                                // Availability is checked first, so an unavailable source never
                                // reaches the offline branch.
                                !source.isAvailable(this) -> DatabaseUtils.concatenateWhere(where, "source_id != '${source.id}'")
                                // With downloaded-only on, an available source that is not
                                // offline-capable passes only its rows with is_downloaded = 1, and
                                // offline-capable sources stay unfiltered.
                                !source.isOfflineCapable() -> DatabaseUtils.concatenateWhere(where, "(source_id != '${source.id}' OR is_downloaded = 1)")
                                else -> where
                            }
                        }
                        where
                    }

                    else -> {
                        SourceUtil.sources.forEach { source ->
                            where = if (!source.isAvailable(this)) {
                                // With the setting off, only unavailable sources are excluded.
                                DatabaseUtils.concatenateWhere("source_id != '${source.id}'", where)
                            } else {
                                where
                            }
                        }
                        where
                    }
                }

                val selection = DatabaseUtils.concatenateWhere(DatabaseUtils.concatenateWhere("is_trashed = 0", where), null)

                withContext(Dispatchers.IO) {
                    GenreListQuery(
                            selection = selection,
                            orderBy = sortBy,
                            limit = limit
                    ).query()
                }
            }
}
