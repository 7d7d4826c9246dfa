/*
 * Checks that songs written to the shadowed MediaStore reach the library database through the same
 * sync runs the app uses. Rows go in through the content resolver, and the test waits on a full
 * sync of the local source until both songs appear. It then deletes one row, inserts another and
 * waits on a changes sync until the deleted title is gone. The folder table is read directly, so
 * the expected names come from the relative paths given to the inserted rows.
 */
package app.source

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import app.db.AppDatabase
import com.garrilin.MainApplication
import music.requests.SourceScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.TestLibrary

/**
 * The device's songs (MediaStore) reach the library through the sync service as the app runs it:
 * a full scan brings the songs and their folder tree, a scan of changes brings new songs and drops
 * removed ones.
 */
@RunWith(RobolectricTestRunner::class)
class LocalSourceTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Runs after every test, so whatever TestLibrary.reset clears does not carry into the next
     * test.
     */
    @After
    fun reset() = TestLibrary.reset()

    /**
     * Inserts one audio row and returns its Uri, which the test later passes to delete; the !!
     * fails the test at once if insert returns null. Only title and relative path vary, so every
     * song shares artist, album, duration and genre.
     */
    private fun addToMediaStore(title: String, path: String): Uri = app.contentResolver.insert(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("title", title); put("_display_name", "$title.mp3"); put("artist", "Ann"); put("album", "Hits")
            put("relative_path", path); put("duration", 5000); put("track", 1); put("genre", "Rock")
            // Dates are in epoch seconds, five seconds ahead of now: at 1000000000 ms, 1000000000
            // / 1000 + 5 gives 1000005.
            put("date_added", System.currentTimeMillis() / 1000 + 5); put("date_modified", System.currentTimeMillis() / 1000 + 5)
        })!!

    /**
     * Lists the local source's folder names sorted by name; the sequence ends at the first false
     * moveToNext, and use closes the cursor afterwards.
     */
    private fun folders() = AppDatabase.SqlHelpers.instance.readableDatabase
        .rawQuery("SELECT name FROM my_folders WHERE source_id = ? ORDER BY name", arrayOf("local"))
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun scanFillsLibraryThenChangesScanFindsNewAndRemovedSongs() {
        // The permission is granted on the shadow application before any file is registered or
        // inserted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        val first = addToMediaStore("First", "Music/Rock/")
        addToMediaStore("Second", "Music/")

        TestLibrary.runSync(app, SourceScope.All("local"), "the full scan") { TestLibrary.songs(app).size == 2 }
        assertEquals("Ann", TestLibrary.songs(app)["First"]!!.artistName)
        // Music/Rock/ and Music/ give two distinct names, and ORDER BY name puts Music before
        // Rock.
        assertEquals(listOf("Music", "Rock"), folders())

        // Deleting by the Uri that insert returned removes only the First row.
        app.contentResolver.delete(first, null, null)
        addToMediaStore("Third", "Music/")
        TestLibrary.runSync(app, SourceScope.Changes("local"), "the changes scan") { "First" !in TestLibrary.songs(app) }
        // The exact key set shows First was dropped, Second kept and Third added.
        assertEquals(setOf("Second", "Third"), TestLibrary.songs(app).keys)
    }
}
