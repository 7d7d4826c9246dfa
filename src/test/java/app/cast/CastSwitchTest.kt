/*
 * Checks that the play queue moves between the local ExoPlayer and the cast player through
 * MusicPlayer. Setup grants audio access, adds two five-second WAV songs to the library and starts
 * MusicService. The test then starts and ends a cast session and compares the queue, index and
 * position on each side.
 */
package app.cast

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import com.garrilin.cast.SPCastOptionsProvider
import com.garrilin.player.MusicService
import com.google.android.exoplayer2.Player
import com.google.android.gms.cast.framework.CastContext
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import player.MusicPlayer
import testutil.TestLibrary

/**
 * MusicService moves playback to the cast player when a cast session starts (through the Cast
 * stand-in) and back to ExoPlayer when it ends.
 */
@RunWith(RobolectricTestRunner::class)
class CastSwitchTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<MusicService>

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        // Titles sort as Song 1, Song 2, so queue index 1 is Song 2.
        for (i in 1..2) {
            TestLibrary.song("$i", "Song $i", track = "$i")
            TestLibrary.writeWav(File(app.filesDir, "$i.wav"), seconds = 5)
        }
        service = TestLibrary.startMusicService(app)
    }

    @After
    fun stop() {
        service.destroy()
        TestLibrary.reset()
    }

    @Test
    fun castSessionTakesTheQueueAndEndingItHandsPlaybackBackAtTheSamePosition() {
        // The framework's part: the manifest names the options provider, whose options the context keeps.
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        assertEquals(SPCastOptionsProvider::class.java.name, meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))
        assertEquals(SPCastOptionsProvider().getCastOptions(app).receiverApplicationId,
            CastContext.getSharedInstance(app).castOptions.receiverApplicationId)
        val sessions = CastContext.getSharedInstance(app).sessionManager
        assertNull(sessions.currentCastSession)
        MusicPlayer.playQueue(ArrayList(TestLibrary.songs(app).values.sortedBy { it.title }), 1)
        TestLibrary.waitForPlayer("song 2 to play") { MusicPlayer.isPlaying() }
        // Pausing and then seeking to 1.5 s gives the cast session a fixed position to take over.
        MusicPlayer.pause()
        MusicPlayer.seekTo(1, 1500)

        // Starting a session is what makes MusicService hand the queue over; the queue arrives
        // asynchronously, hence the wait.
        val remote = sessions.startSession("Living room").remoteMediaClient!!
        TestLibrary.waitFor("the cast queue") { remote.queueItems.size == 2 }
        assertTrue(MusicPlayer.isCasting())
        // Each cast item's content id is a URL whose file_id query names the song.
        assertEquals(listOf("1", "2"), remote.queueItems.map { Uri.parse(it.media!!.contentId).getQueryParameter("file_id") })
        assertEquals(1, remote.currentItemIndex)
        assertEquals(1500L, remote.approximateStreamPosition)
        // The local player is left idle once casting has taken over.
        assertEquals(Player.STATE_IDLE, MusicPlayer.localPlayer!!.playbackState)

        // Seeking while casting moves the remote position, and ending the session must carry 3 s
        // back to ExoPlayer.
        MusicPlayer.seekTo(1, 3000)
        // Passing true also stops the receiver's playback.
        sessions.endCurrentSession(true)
        val local = MusicPlayer.localPlayer!!
        TestLibrary.waitForPlayer("ExoPlayer to take the queue back") { local.mediaItemCount == 2 && local.playbackState == Player.STATE_READY }
        assertFalse(MusicPlayer.isCasting())
        assertEquals("Song 2", MusicPlayer.currentSong!!.title)
        assertEquals(3000L, local.currentPosition)
    }
}
