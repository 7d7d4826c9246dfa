/*
 * Looks up the genre name of one MediaStore audio item by querying that item's own genres table.
 * It returns null when the query fails, yields no cursor or has no rows. LocalSongsLoader calls it
 * on an IO dispatcher on devices older than API 30.
 */
package app.source.dropbox

import app.config.CursorUtils.getStringOrNull
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException

class GenreNameFetcher(private val audioId: Long, private val context: Context) {

    fun fetch(): String? {
        val genreUri =
            MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId.toInt())
        val projection = arrayOf(
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.GenresColumns.NAME
        )
        var songGenre: String? = null
        val genreCursor: Cursor? = try {
            context.contentResolver.query(genreUri, projection, null, null, null)
        } catch (e: Exception) {
            // A failed query is reported and treated as "no genre"; reporting errors are ignored
            try {
                if (e !is CancellationException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } catch (reportError: Exception) {
            }
            null
        }
        genreCursor
            ?.use { genreCursor ->
                while (genreCursor.moveToNext()) {
                    songGenre =
                        genreCursor.getStringOrNull(MediaStore.Audio.Genres.NAME)
                }
            }
        return songGenre
    }
}
