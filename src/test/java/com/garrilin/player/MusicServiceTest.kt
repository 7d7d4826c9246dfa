package com.garrilin.player

import android.Manifest
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import app.db.AppDatabase
import app.model.AudioTag
import app.model.Song
import app.repository.SongRepository
import app.util.SettingsStore
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import org.junit.After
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
import org.robolectric.android.controller.ServiceController
import player.MusicPlayer

/**
 * MusicService as Android runs it: a media browser connects to its browse tree, and a song chosen
 * through the media session plays from a WAV file on the device through ExoPlayer.
 */
@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MusicService>

    /** Stands in for MediaStore: content://media/external/audio/media/ID is files/ID.wav. */
    class MediaStoreFiles : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = Closing(
            ParcelFileDescriptor.open(File(context!!.filesDir, "${uri.lastPathSegment}.wav"), ParcelFileDescriptor.MODE_READ_ONLY))
        override fun getType(uri: Uri) = "audio/x-wav"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Robolectric closes the file, then moves java.io.FileDescriptor.fd by reflection, which
     * JDK 17 refuses without --add-opens java.base/java.io: that last step's refusal is ignored.
     */
    class Closing(file: ParcelFileDescriptor) : ParcelFileDescriptor(file) {
        override fun close() {
            try { super.close() } catch (e: RuntimeException) {}
        }
    }

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        Robolectric.buildContentProvider(MediaStoreFiles::class.java).create("media")
        song("1", "Loved song")
        song("2", "Recent song")
        song("3", "Top song")
        song("4", "Played song")
        writeWav(File(app.filesDir, "4.wav"), seconds = 5)
        controller = Robolectric.buildService(MusicService::class.java).create()
    }

    @After
    fun stop() {
        controller.destroy()
        AppDatabase.sharedInstance?.close()
        AppDatabase.sharedInstance = null
        SettingsStore.preferences = null
    }

    private fun song(fileId: String, title: String) {
        val db = AppDatabase.SqlHelpers.instance
        val tag = AudioTag(title, "Ann", "Album", "Ann", fileId, "5000", "2020", "Rock", null)
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem(fileId, "/$fileId.wav", "$fileId.wav", null, null, "root", 10, true, 0, 0, false, tag, false), "local")
    }

    private fun songs(): Map<String, Song> =
        runBlocking { SongRepository.getTracks(app, null, null, null, null) }.associateBy { it.title }

    /** 16-bit mono PCM at 8 kHz: a 440 Hz tone. */
    private fun writeWav(file: File, seconds: Int) {
        val rate = 8000
        val data = rate * seconds * 2
        val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
        wav.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        wav.put("data".toByteArray()).putInt(data)
        for (i in 0 until rate * seconds) wav.putShort((8000 * Math.sin(2 * Math.PI * 440 * i / rate)).toInt().toShort())
        file.writeBytes(wav.array())
    }

    /** Runs the main looper (and so the fake clock) until [done], for at most 20 s of fake time. */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        fail("timed out waiting for $what")
    }

    private fun connectBrowser(): MediaBrowserCompat {
        val component = ComponentName(app, MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component,
            controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        waitFor("the browser to connect") { browser.isConnected }
        return browser
    }

    private fun MediaBrowserCompat.children(parentId: String): List<String> {
        var titles: List<String>? = null
        subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                titles = children.map { it.description.title.toString() }
            }
        })
        waitFor("the children of $parentId") { titles != null }
        unsubscribe(parentId)
        return titles!!
    }

    private fun playSong4(): Song {
        val song = songs().getValue("Played song")
        // What MediaSessionConnector does for playFromMediaId (Robolectric's MediaController does not
        // reach the session's callback, as no system server stands between them).
        controller.get().SessionPlaybackPreparer().onPrepareFromMediaId(song.id.toString(), true, null)
        waitFor("the player to play the song") { MusicPlayer.localPlayer?.isPlaying == true }
        return song
    }

    @Test
    fun browseTreeListsFavoritesRecentAndMostPlayed() {
        runBlocking {
            SongRepository.updateSongOrder("1", "local", 1)
            SongRepository.setLastPlayed(System.currentTimeMillis(), "2", "local")
            SongRepository.incrementPlayCount("3", "local")
        }
        val browser = connectBrowser()
        assertEquals("/", browser.root)
        assertEquals(listOf(app.getString(2131952015), app.getString(2131952061), app.getString(2131952123)),
            browser.children("/"))
        assertEquals(listOf("Loved song"), browser.children("__FAVORITES__"))
        assertEquals(listOf("Recent song"), browser.children("__RECENT__"))
        assertEquals(listOf("Top song"), browser.children("__MOST__"))
        browser.disconnect()
    }

    @Test
    fun songChosenThroughTheSessionPlaysFromItsFile() {
        val song = playSong4()
        val player = MusicPlayer.localPlayer!!
        assertEquals(Player.STATE_READY, player.playbackState)
        assertEquals(song, player.currentMediaItem!!.localConfiguration!!.tag)
        assertEquals(listOf(song), MusicPlayer.queue.postedQueue)
        // The WAV extractor read the file that LocalSource's URI names, and the audio renderer took it.
        val track = player.currentTracks.groups.single { it.type == C.TRACK_TYPE_AUDIO }
        assertTrue(track.isSelected)
        val audio = track.getTrackFormat(0)
        assertEquals(8000, audio.sampleRate)
        assertEquals(1, audio.channelCount)
    }

    @Test
    fun playbackRecordsPlayCountAndLastPlayed() {
        val before = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        playSong4()
        waitFor("the play to be recorded") { playRecord().first == 1 }
        assertTrue(playRecord().second >= before)
        val browser = connectBrowser()
        assertEquals(listOf("Played song"), browser.children("__MOST__"))
        assertEquals(listOf("Played song"), browser.children("__RECENT__"))
        browser.disconnect()
    }

    /** played_count and last_played_date of the played song's row. */
    private fun playRecord(): Pair<Int, String> =
        AppDatabase.SqlHelpers.instance.readableDatabase
            .rawQuery("SELECT played_count, last_played_date FROM my_songs WHERE file_id = ?", arrayOf("4"))
            .use { it.moveToFirst(); Pair(it.getInt(0), it.getString(1)) }
}
