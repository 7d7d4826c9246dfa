package app.source.dropbox

import app.source.SourceException.HttpStatusException
import com.box.androidsdk.content.BoxConfig
import com.garrilin.source.sync.FileRetriever
import com.garrilin.ui.screens.settings.SettingsActivity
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
import servers.BoxServer
import testutil.TestLibrary

/** Box through the SDK stand-in and its replacement server: sign-in, sync, streaming, rename, delete, a refused token. */
@RunWith(RobolectricTestRunner::class)
class BoxSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = Files.createTempDirectory("box").toFile()
    private val server = BoxServer(box, "good-token", "ann@example.com", pageSize = 1)
    private val alpha = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        File(box, "Music/Live").mkdirs()
        File(box, "Music/Alpha.mp3").writeBytes(alpha)
        File(box, "Music/Live/Beta.mp3").writeBytes(ByteArray(300))
        File(box, "notes.txt").writeText("not music")
        server.begin()
        TestLibrary.startMusicService(app)
        // the SDK stand-in's settings: the replacement's URLs and the token its sign-in hands back
        app.getSharedPreferences(BoxConfig.PREFS_NAME, 0).edit().putString("api_base_url", server.apiUrl)
            .putString("upload_base_url", server.uploadUrl).putString("access_token", "good-token").commit()
    }

    @After
    fun stopServer() {
        BoxSource.signOut(app)
        server.stop()
        box.deleteRecursively()
        TestLibrary.reset()
    }

    private fun rows(sql: String) = TestLibrary.rows(sql, BoxSource.id)

    @Test
    fun signsInListsStreamsRenamesDeletesAndIsRefusedAWrongToken() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val signedIn = settings.get().observeCloudLogin(BoxSource.id)
        TestLibrary.waitFor("the sign-in") { signedIn.value != null }
        assertEquals(true, signedIn.value)
        assertEquals("ann@example.com", BoxSource.getAccount(app)!!.email)

        runBlocking { FileRetriever().syncFiles(app, BoxSource.id) }
        val alphaId = server.idOf(File(box, "Music/Alpha.mp3"))
        val music = server.idOf(File(box, "Music"))
        val live = server.idOf(File(box, "Music/Live"))
        assertEquals(listOf("Music<", "Live<$music"), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ? ORDER BY name DESC"))
        assertEquals(listOf("Alpha.mp3<$music", "Beta.mp3<$live"), rows("SELECT file_name, parent_id FROM my_songs WHERE source_id = ? ORDER BY file_name"))

        // The player's data source: the file's bytes from the 1000th on, with the session's token.
        assertArrayEquals(alpha.copyOfRange(1000, 5000), TestLibrary.stream(app, alphaId, BoxSource.id, 1000))

        BoxSource.rename(app, "First.mp3", alphaId, true)
        assertTrue(File(box, "Music/First.mp3").isFile)
        BoxSource.delete(app, server.idOf(File(box, "Music/Live/Beta.mp3")), true)
        assertFalse(File(box, "Music/Live/Beta.mp3").exists())
        // The next sync reads Box's events since the listing: the rename, and the delete (to Box's trash).
        runBlocking { FileRetriever().fetchFileList(app, BoxSource.id) }
        assertEquals(listOf("Beta.mp3<1", "First.mp3<0"), rows("SELECT file_name, is_trashed FROM my_songs WHERE source_id = ? ORDER BY file_name"))

        // Box no longer takes the session's token: the permission check reports the refusal.
        server.token = "other-token"
        assertEquals(401, assertThrows(HttpStatusException::class.java) { BoxSource.rename(app, "Second.mp3", alphaId, true) }.statusCode)
    }
}
