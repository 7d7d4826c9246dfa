/*
 * Lists the MediaStore row ids, as strings, of every audio entry marked as music with a non-empty
 * title, the same base filter LocalSongsLoader applies. A null resolver or null cursor gives an
 * empty list.
 */
package app.source.dropbox

import app.config.CursorUtils.getLongOrDefault
import android.content.Context
import android.provider.MediaStore

class SongIdsLoader(private val context: Context) {

    fun load(): ArrayList<String> {
        val songIds = ArrayList<String>()
        val media =
            LocalSource.getAudioContentUri()
        val selection =
            MediaStore.Audio.AudioColumns.IS_MUSIC + " = 1 AND " +
                    MediaStore.Audio.Media.TITLE + " != ''"
        context.contentResolver?.query(
            media, arrayOf(MediaStore.Audio.Media._ID), selection, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val audioId =
                    cursor.getLongOrDefault(MediaStore.Audio.Media._ID).toString()
                songIds.add(audioId)
            }
        }

        return songIds
    }

}
