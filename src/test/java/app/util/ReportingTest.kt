package app.util

import android.Manifest
import android.os.Looper
import com.google.android.exoplayer2.C
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.MusicPlayer
import testutil.TestLibrary

/**
 * Reporting as the app starts it: FirebaseInitProvider brings up the served Crashlytics from the
 * manifest, with collection off, and the app's calls record into it.
 */
@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = TestLibrary.reset()

    @Test
    fun aSongThatFailsToLoadIsReportedAndSkipped() {
        TestLibrary.startFirebase(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("1", "Broken song", track = "1")
        TestLibrary.song("2", "Good song", track = "2")
        File(app.filesDir, "1.wav").writeText("not audio")
        TestLibrary.writeWav(File(app.filesDir, "2.wav"), seconds = 5)
        val service = TestLibrary.startMusicService(app)
        val songs = TestLibrary.songs(app)
        MusicPlayer.play(true, 0, C.TIME_UNSET, true, arrayListOf(songs.getValue("Broken song"), songs.getValue("Good song")))

        // onPlayerError records the parser error with Crashlytics and moves on to the next song.
        // The player's threads run in real time: up to 60 s of fake time, 10 ms of real time a step.
        repeat(3000) {
            if (MusicPlayer.localPlayer?.isPlaying == true) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertEquals(songs.getValue("Good song"), MusicPlayer.localPlayer!!.currentMediaItem!!.localConfiguration!!.tag)
        // Crashlytics keeps the report on the device: collection is off, so nothing is sent.
        val sessions = File(app.filesDir, ".com.google.firebase.crashlytics.files.v2:${app.packageName}/open-sessions")
        TestLibrary.waitFor("the report to be kept") { sessions.walk().any { it.name.startsWith("event") } }
        assertTrue(File(sessions.parentFile, "reports").list()!!.isEmpty())
        service.destroy()
    }
}
