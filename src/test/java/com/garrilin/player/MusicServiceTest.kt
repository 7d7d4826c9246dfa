/*
 * Tests MusicService through the interfaces a client uses. A MediaBrowserCompat binds to the
 * service and reads its browse folders. The session's playback preparer starts a song whose WAV
 * file is on the device. Setup seeds four songs, gives only "Played song" an audio file, and
 * creates the service. connectBrowser registers the service's binder with Robolectric before
 * connecting. children subscribes to a folder, waits for the first load and unsubscribes. Play
 * counts and last-played times are read straight from the my_songs table.
 */
package com.garrilin.player

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import app.db.AppDatabase
import app.model.Song
import app.repository.SongRepository
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import player.MusicPlayer
import testutil.TestLibrary

/**
 * MusicService as Android runs it: a media browser connects to its browse tree, and a song chosen
 * through the media session plays from a WAV file on the device through ExoPlayer.
 */
@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MusicService>

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("1", "Loved song", track = "1")
        TestLibrary.song("2", "Recent song", track = "2")
        TestLibrary.song("3", "Top song", track = "3")
        TestLibrary.song("4", "Played song", track = "4")
        // Only song 4 has audio: five seconds of WAV. The other three exist as database rows for
        // the browse folders.
        TestLibrary.writeWav(File(app.filesDir, "4.wav"), seconds = 5)
        // The service is created but not started or bound. connectBrowser hands out its binder
        // when a browser needs one.
        controller = Robolectric.buildService(MusicService::class.java).create()
    }

    @After
    fun stop() {
        controller.destroy()
        TestLibrary.reset()
    }

    private fun connectBrowser(): MediaBrowserCompat {
        val component = ComponentName(app, MusicService::class.java)
        // Robolectric returns this binder to any bindService call for the component, which is how
        // MediaBrowserCompat reaches the service.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
            controller.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        TestLibrary.waitFor("the browser to connect") { browser.isConnected }
        return browser
    }

    private fun MediaBrowserCompat.children(parentId: String): List<String> {
        var titles: List<String>? = null
        subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                titles = children.map { it.description.title.toString() }
            }
        })
        TestLibrary.waitFor("the children of $parentId") { titles != null }
        // Unsubscribing after the first load means a later call for the same folder subscribes
        // again and gets a fresh list.
        unsubscribe(parentId)
        return titles!!
    }

    private fun playSong4(): Song {
        val song = TestLibrary.songs(app).getValue("Played song")
        // What MediaSessionConnector does for playFromMediaId (Robolectric's MediaController does not
        // reach the session's callback, as no system server stands between them).
        controller.get().SessionPlaybackPreparer().onPrepareFromMediaId(song.id.toString(), true, null)
        TestLibrary.waitForPlayer("the player to play the song") { MusicPlayer.localPlayer?.isPlaying == true }
        return song
    }

    @Test
    fun browseTreeListsFavoritesRecentAndMostPlayed() {
        runBlocking {
            // Songs 1 to 3 each get a different kind of record, so each browse folder should list
            // exactly one of them.
            SongRepository.setFavorite("1", "local", 1)
            SongRepository.setLastPlayed(System.currentTimeMillis(), "2", "local")
            SongRepository.incrementPlayCount("3", "local")
        }
        val browser = connectBrowser()
        // Root id "/" is the parent whose children are the three folders checked next.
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
        // Preparing from a media id leaves a queue of that one song.
        assertEquals(listOf(song), MusicPlayer.queue.postedQueue)
        // The WAV extractor read the file that LocalSource's URI names, and the audio renderer took it.
        val track = player.currentTracks.groups.single { it.type == C.TRACK_TYPE_AUDIO }
        assertTrue(track.isSelected)
        val audio = track.getTrackFormat(0)
        // Sample rate and channel count are what the extractor read from the file written in
        // setup, so they show the file itself was opened.
        assertEquals(8000, audio.sampleRate)
        assertEquals(1, audio.channelCount)
    }

    @Test
    fun playbackRecordsPlayCountAndLastPlayed() {
        // The fixed-width "yyyy-MM-dd HH:mm:ss" format makes string order match time order, so the
        // string comparison below works. For example "…10:00:05" >= "…10:00:03". Whole seconds
        // plus >= let a play recorded in the same second pass.
        val before = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        playSong4()
        // The count becomes 1 after the play, and the test waits for it because the record is
        // written asynchronously.
        TestLibrary.waitForPlayer("the play to be recorded") { playRecord().first == 1 }
        assertTrue(playRecord().second >= before)
        val browser = connectBrowser()
        assertEquals(listOf("Played song"), browser.children("__MOST__"))
        // Songs 1 to 3 have no play records in this test, so the played song is the only entry in
        // both folders.
        assertEquals(listOf("Played song"), browser.children("__RECENT__"))
        browser.disconnect()
    }

    /** played_count and last_played_date of the played song's row. */
    private fun playRecord(): Pair<Int, String> =
        AppDatabase.SqlHelpers.instance.readableDatabase
            .rawQuery("SELECT played_count, last_played_date FROM my_songs WHERE file_id = ?", arrayOf("4"))
            .use { it.moveToFirst(); Pair(it.getInt(0), it.getString(1)) }
}
