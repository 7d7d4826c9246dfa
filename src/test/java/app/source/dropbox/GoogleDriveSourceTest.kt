/*
 * Runs GoogleDriveSource against a DriveServer over a temporary directory, with the sign-in intent
 * answered by GoogleSignInStandIn.answer. Before each test the directory gets a nested folder, two
 * mp3 files and a text file. The server then starts, and the preferences point the app at it and
 * hold the account's token. After each test the source signs out and the directory is deleted.
 * Rows, sync and streaming all use the literal source id drive.
 */
package app.source.dropbox

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.source.SourceException.AuthException
import app.source.SourceException.SourceWriteException
import app.util.SettingsStore
import com.garrilin.source.sync.FileRetriever
import com.garrilin.ui.screens.settings.SettingsActivity
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import servers.DriveServer
import testutil.TestLibrary

/** Google Drive through its replacement server: sign-in, sync, streaming, rename, delete, a refused token. */
@RunWith(RobolectricTestRunner::class)
class GoogleDriveSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val drive = Files.createTempDirectory("drive").toFile()
    private val server = DriveServer(drive, "good-token", "ann@example.com", pageSize = 2)
    /**
     * 5000 bytes that cycle through 0 to 250, so each offset's slice differs from its neighbours
     * and a wrong start offset shows up: byte 1000 is 1000 % 251 = 247.
     */
    private val alpha = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        File(drive, "music/live").mkdirs()
        File(drive, "music/Alpha.mp3").writeBytes(alpha)
        File(drive, "music/live/Beta.mp3").writeBytes(ByteArray(300))
        File(drive, "notes.txt").writeText("not music")
        server.begin()
        TestLibrary.startMusicService(app)
        // commit writes the server URL before any activity reads it.
        SettingsStore.preferences!!.edit().putString("drive_root_url", server.url).commit()
        // The google_auth preferences hold the account email and the token the server accepts; the
        // second test later overwrites this token.
        app.getSharedPreferences("google_auth", 0).edit().putString("email", "ann@example.com").putString("token", "good-token").commit()
    }

    @After
    fun stopServer() {
        GoogleDriveSource.signOut(app)
        server.stop()
        drive.deleteRecursively()
        TestLibrary.reset()
    }

    private fun rows(sql: String) = TestLibrary.rows(sql, "drive")

    /** Signs in as the sources screen does, the user choosing to read and change the files. */
    private fun signIn(): Boolean? {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val signedIn = activity.observeCloudLogin("drive")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The sign-in intent the activity started for a result is answered with RESULT_OK. The
        // main looper is then idled so the result is handled before signedIn is read.
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInStandIn.answer(app, signIn))
        shadowOf(Looper.getMainLooper()).idle()
        // This is still null if handling the result produced no value.
        return signedIn.value
    }

    @Test
    fun signsInListsStreamsRenamesAndDeletes() {
        assertEquals(true, signIn())
        assertEquals("ann@example.com", GoogleDriveSource.getAccount(app)!!.email)
        assertFalse(GoogleDriveSource.isReadOnly(app))

        runBlocking { FileRetriever().syncFiles(app, "drive") }
        val alphaId = server.idOf(File(drive, "music/Alpha.mp3"))
        val music = server.idOf(File(drive, "music"))
        val live = server.idOf(File(drive, "music/live"))
        // Here the top folder's parent is root, not empty; DESC sorts music before live.
        assertEquals(listOf("music<root", "live<$music"), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ? ORDER BY name DESC"))
        assertEquals(listOf("Alpha.mp3<$music", "Beta.mp3<$live"), rows("SELECT file_name, parent_id FROM my_songs WHERE source_id = ? ORDER BY file_name"))
        // After a full sync the stored page token is 0.
        assertEquals("0", GoogleDriveSource.prefs.getLastPageToken(app))

        // The player's data source: the file's bytes from the 1000th on, with the account's token.
        val bytes = TestLibrary.stream(app, alphaId, "drive", 1000)
        assertArrayEquals(alpha.copyOfRange(1000, 5000), bytes)

        GoogleDriveSource.rename(app, "First.mp3", alphaId, true)
        assertTrue(File(drive, "music/First.mp3").isFile)
        // Deleting the folder's id removes the folder together with Beta.mp3 inside it.
        GoogleDriveSource.delete(app, live, true)
        assertFalse(File(drive, "music/live").exists())
    }

    @Test
    fun aRefusedTokenFailsTheWriteAndIsDropped() {
        assertEquals(true, signIn())
        // The stored token is replaced after sign-in, so the next write sends a token the server
        // refuses.
        app.getSharedPreferences("google_auth", 0).edit().putString("token", "stale-token").commit()

        assertThrows(SourceWriteException::class.java) { GoogleDriveSource.rename(app, "x.mp3", "root", false) }
        // Play services dropped the token the server refused: the player gets no headers either.
        assertThrows(AuthException::class.java) { GoogleDriveSource.headers(app, "root") }
    }
}
