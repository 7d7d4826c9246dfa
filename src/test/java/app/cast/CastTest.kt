package app.cast

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import app.db.AppDatabase
import app.model.AudioTag
import app.model.Song
import app.repository.SongRepository
import com.garrilin.R
import java.io.File
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.TestLibrary

/**
 * The song web server as a cast session uses it: CastMediaPlayer starts it (port 5000) and the
 * receiver fetches the queue items' URLs from it, here over 127.0.0.1; and the converter that
 * writes those URLs into the cast queue.
 */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The pattern repeats every 251 bytes, so a range read at a wrong offset returns different
     * bytes.
     */
    private val bytes = ByteArray(1000) { (it % 251).toByte() }
    private var castPlayer: CastMediaPlayer? = null

    /** Stands in for MediaStore: content://media/external/audio/media/ID is files/ID.mp3; no album art. */
    class MediaStoreFiles : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Album art requests fail here, so the server has to fall back to the bundled default
            // art.
            if (uri.lastPathSegment == "albumart") throw FileNotFoundException("no art for $uri")
            return ParcelFileDescriptor.open(File(context!!.filesDir, "${uri.lastPathSegment}.mp3"), ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun getType(uri: Uri) = "audio/mpeg"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun addSong() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        Robolectric.buildContentProvider(MediaStoreFiles::class.java).create("media")
        File(app.filesDir, "7.mp3").writeBytes(bytes)
        val db = AppDatabase.SqlHelpers.instance
        val tag = AudioTag("Cast song", "Ann", "Album", "Ann", "1", "5000", "2020", "Rock", null)
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem("7", "/7.mp3", "7.mp3", null, null, "root", bytes.size.toLong(), true, 0, 0, false, tag, false), "local")
    }

    @After
    fun reset() {
        castPlayer?.let { player ->
            player.release()
            // Waits until both the loader thread and its job have ended, so the next test's server
            // can bind port 5000 again.
            waitFor("the server to stop") { !player.currentSessionLoader.isAlive && player.currentSessionLoader.job == null }
        }
        TestLibrary.reset()
    }

    /** Starts the server the way a cast session does: CastMediaPlayer.loadMedia. */
    private fun startServer() {
        val player = CastMediaPlayer(app).also { castPlayer = it }
        var loaded = false
        // The callback sets loaded once loading finishes; waitFor keeps the main looper running
        // until then.
        player.loadMedia { loaded = true }
        waitFor("the server to start") { loaded }
        assertTrue(player.currentSessionLoader.isAlive)
        assertEquals(5000, player.currentSessionLoader.listeningPort)
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // Polls up to 500 times, each time idling the main looper for 20 ms of fake time and
        // sleeping 10 ms of real time, so it waits at least 5 s of real time before failing.
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private class Reply(val code: Int, val headers: Map<String?, List<String>>, val body: ByteArray)

    private fun get(pathAndQuery: String, range: String? = null): Reply {
        val connection = URL("http://127.0.0.1:5000$pathAndQuery").openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        if (range != null) connection.setRequestProperty("Range", range)
        try {
            val code = connection.responseCode
            // HttpURLConnection throws from inputStream on error codes, so error bodies come from
            // errorStream. That stream may be null, which leaves the body empty.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return Reply(code, connection.headerFields, stream?.use { it.readBytes() } ?: ByteArray(0))
        } finally {
            connection.disconnect()
        }
    }

    private fun song(): Song = runBlocking { SongRepository.getTracks(app, null, null, null, null) }.single()

    @Test
    fun serverAnswersSongRangesAndDefaultArt() {
        startServer()

        val part = get("/song?file_id=7&source_id=local", "bytes=100-199")
        assertEquals(206, part.code)
        // The closed range 100-199 is 100 bytes, reported against the full length of 1000.
        assertEquals(listOf("bytes 100-199/1000"), part.headers["Content-Range"])
        assertArrayEquals(bytes.copyOfRange(100, 200), part.body)

        // The suffix range -50 asks for the last 50 bytes: 1000 - 50 = 950 through 999.
        val tail = get("/song?file_id=7&source_id=local", "bytes=-50")
        assertEquals(listOf("bytes 950-999/1000"), tail.headers["Content-Range"])
        assertArrayEquals(bytes.copyOfRange(950, 1000), tail.body)

        val whole = get("/song?file_id=7&source_id=local")
        // Even without a Range header the reply carries a full Content-Range.
        assertEquals(listOf("bytes 0-999/1000"), whole.headers["Content-Range"])
        assertArrayEquals(bytes, whole.body)

        assertEquals(404, get("/song?file_id=999&source_id=local", "bytes=0-").code)
        // Without source_id the song is not found either.
        assertEquals(404, get("/song?file_id=7").code)

        val art = get("/albumart?file_id=7&source_id=local")
        assertEquals(200, art.code)
        val defaultArt = app.resources.openRawResource(R.raw.default_album_art).use { it.readBytes() }
        assertArrayEquals(defaultArt, art.body)
    }

    @Test
    fun queueItemPointsAtTheServerAndConvertsBackToTheSong() {
        val song = song()
        val converter = MediaItemConverter()
        // song.mediaItem is the local form ExoPlayer plays; the converter rewrites it as a URL on
        // the server.
        val queueItem = converter.toMediaQueueItem(song.mediaItem)

        val media = queueItem.media!!
        assertEquals("audio/*", media.contentType)
        assertEquals("Cast song", media.metadata!!.getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE))
        val streamUrl = Uri.parse(media.contentId)
        assertEquals(5000, streamUrl.port)
        assertEquals("/song", streamUrl.path)
        assertEquals("7", streamUrl.getQueryParameter("file_id"))
        assertEquals("local", streamUrl.getQueryParameter("source_id"))

        val back = converter.toMediaItem(queueItem)
        // Converting back must give the song's own file URI, not the server URL.
        assertEquals(song.getFileUri(), back.localConfiguration!!.uri)
        assertEquals("audio/*", back.localConfiguration!!.mimeType)

        // The receiver's request for that URL, made here to 127.0.0.1, gets the song's bytes.
        startServer()
        // encodedQuery reuses the queue item's query unchanged, so the receiver's exact request is
        // replayed.
        val reply = get("/song?" + streamUrl.encodedQuery, "bytes=0-9")
        assertEquals(206, reply.code)
        assertArrayEquals(bytes.copyOfRange(0, 10), reply.body)
    }
}
