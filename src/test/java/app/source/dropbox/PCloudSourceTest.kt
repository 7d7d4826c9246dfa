/*
 * Checks the pCloud source end to end against a local PCloudServer, which serves a temporary
 * directory as the drive and accepts one token. Setup writes a tagged MP3, an untagged file in a
 * subfolder and a text file, then starts the server and points the source at its URL with the
 * token stored. The single test runs sign-in, sync, streaming, artwork, two uploads, a rename, a
 * delete and a stale-token call in that order. Each step relies on the server ids and files that
 * the earlier steps left behind. Teardown signs out, stops the server and deletes the directory.
 */
package app.source.dropbox

import android.os.Looper
import app.source.SourceException.HttpStatusException
import app.util.SettingsStore
import com.garrilin.source.sync.FileRetriever
import com.garrilin.ui.screens.settings.SettingsActivity
import com.pcloud.sdk.AuthorizationActivity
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
import servers.PCloudServer
import testutil.TestLibrary

/** pCloud through java-core and its replacement server: sign-in, sync, streaming, artwork, upload, rename, delete, a wrong token. */
@RunWith(RobolectricTestRunner::class)
class PCloudSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty drive directory.
     */
    private val drive = Files.createTempDirectory("pcloud").toFile()
    /**
     * The server accepts only "good-token", and the address is the account email that getAccount
     * must report after sign-in.
     */
    private val server = PCloudServer(drive, "good-token", "ann@example.com")
    private val alpha = File(drive, "Music/Alpha.mp3")
    /**
     * Cover bytes are 0, 1, 2 and so on, wrapping through toByte past 127 (index 128 becomes
     * -128). A returned image must match all 300 exactly.
     */
    private val art = ByteArray(300) { it.toByte() }

    @Before
    fun startServer() {
        File(drive, "Music/Live").mkdirs()
        TestLibrary.writeMp3(alpha, "Alpha Song", "Ann", "First", art)
        // Three hundred zero bytes carry no tags, so the sync stores Beta with an empty title,
        // asserted as "Beta.mp3<".
        File(drive, "Music/Live/Beta.mp3").writeBytes(ByteArray(300))
        // This is a non-audio file; the song rows asserted after sync hold only the two MP3s.
        File(drive, "notes.txt").writeText("not music")
        server.begin()
        TestLibrary.startMusicService(app)
        // The source reads its server address from this preference. commit writes synchronously,
        // so the value is present before the sign-in starts.
        SettingsStore.preferences!!.edit().putString("pcloud_server", server.url).commit()
        app.getSharedPreferences(AuthorizationActivity.PREFS_NAME, 0).edit().putString("access_token", "good-token")
            .putString("api_host", "eapi.pcloud.com").commit()
    }

    @After
    fun stopServer() {
        PCloud.signOut(app)
        server.stop()
        drive.deleteRecursively()
        TestLibrary.reset()
    }

    /**
     * Binds PCloud.id to the single placeholder. Columns of a row come back joined by "<", so a
     * folder with an empty parent_id reads "Music<".
     */
    private fun rows(sql: String) = TestLibrary.rows(sql, PCloud.id)

    @Test
    fun signsInListsStreamsRenamesDeletesAndReportsAWrongToken() {
        // The sources screen's sign-in: pCloud's authorization activity answers with the token and API host.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The returned observable is read only after the authorization result is delivered and the
        // looper idled.
        val signedIn = settings.observeCloudLogin(PCloud.id)
        // The intent the settings screen started for a result is replayed into
        // AuthorizationActivity, whose result code and data are then fed back to settings.
        val signIn = shadowOf(settings).nextStartedActivityForResult.intent
        val auth = Robolectric.buildActivity(AuthorizationActivity::class.java, signIn).create().get()
        shadowOf(settings).receiveResult(signIn, shadowOf(auth).resultCode, shadowOf(auth).resultIntent)
        // Runs the work posted while the result was handled, so signedIn and the stored host are
        // set before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, signedIn.value)
        assertEquals("eapi.pcloud.com", PCloud.prefs.getString(app, "api_host", null))
        assertEquals("ann@example.com", PCloud.getAccount(app)!!.email)

        // syncFiles suspends, so the test blocks until the whole sync has finished.
        runBlocking { FileRetriever().syncFiles(app, PCloud.id) }
        val alphaId = server.idOf(alpha).toString()
        val music = server.idOf(alpha.parentFile!!)
        val live = server.idOf(File(drive, "Music/Live"))
        // Descending name order puts Music first. Its parent is empty; Live's parent is Music's
        // server id.
        assertEquals(listOf("Music<", "Live<$music"), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ? ORDER BY name DESC"))
        assertEquals(listOf("Alpha.mp3<Alpha Song", "Beta.mp3<"), rows("SELECT file_name, title FROM my_songs WHERE source_id = ? ORDER BY file_name"))
        assertEquals("0", PCloud.prefs.getLastPageToken(app))

        // The player's data source: the file's bytes from the 1000th on, through a file link.
        assertArrayEquals(alpha.readBytes().copyOfRange(1000, alpha.length().toInt()), TestLibrary.stream(app, alphaId, PCloud.id, 1000))
        assertArrayEquals(art, PCloud.fetchArtwork(app, alphaId))

        // A re-tagged file goes up over the old one.
        val retagged = File(drive.parentFile, "retagged.mp3").apply { writeBytes(alpha.readBytes().reversedArray()) }
        PCloud.upload(app, alphaId, retagged.inputStream()) {}
        assertArrayEquals(retagged.readBytes(), alpha.readBytes())
        // A shorter one (its cover removed) leaves none of the old bytes behind.
        retagged.writeBytes(alpha.readBytes().copyOf(500))
        PCloud.upload(app, alphaId, retagged.inputStream()) {}
        assertArrayEquals(retagged.readBytes(), alpha.readBytes())
        retagged.delete()

        // The last argument differs from the stale-token rename below (true here, false there).
        PCloud.rename(app, "First.mp3", alphaId, true)
        assertTrue(File(drive, "Music/First.mp3").isFile)
        // The file is deleted by the server id of Beta, which the sync had listed.
        PCloud.delete(app, server.idOf(File(drive, "Music/Live/Beta.mp3")).toString(), true)
        assertFalse(File(drive, "Music/Live/Beta.mp3").exists())

        // pCloud refuses a wrong token with its result 2094, which the source reports as the status.
        PCloud.prefs.putString(app, "access_token", "stale-token")
        assertEquals(2094, assertThrows(HttpStatusException::class.java) { PCloud.rename(app, "Second.mp3", alphaId, false) }.statusCode)
    }
}
