package app.source.dropbox

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.source.SourceException.SourceWriteException
import app.util.SettingsStore
import com.dropbox.core.DbxHost
import com.dropbox.core.DbxPKCEManager
import com.dropbox.core.android.AuthActivity
import com.garrilin.source.sync.FileRetriever
import com.garrilin.ui.screens.settings.SettingsActivity
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import servers.DropboxServer
import testutil.TestLibrary

/** Dropbox through dropbox-core-sdk and its replacement server: sign-in, sync, streaming, rename, delete, revoked access. */
@RunWith(RobolectricTestRunner::class)
class DropboxSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dropbox = Files.createTempDirectory("dropbox").toFile()
    private val server = DropboxServer(dropbox, "good-token", "ann@example.com", pageSize = 2)
    private val alpha = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        File(dropbox, "Pop Hits/Pop").mkdirs()
        File(dropbox, "Pop Hits/Alpha.mp3").writeBytes(alpha)
        File(dropbox, "Pop Hits/Pop/Beta.mp3").writeBytes(ByteArray(300))
        File(dropbox, "notes.txt").writeText("not music")
        server.begin()
        TestLibrary.startMusicService(app)
        SettingsStore.preferences!!.edit().putString("dropbox_server", server.url).commit()
    }

    @After
    fun stopServer() {
        DropboxSource.signOut(app)
        server.stop()
        dropbox.deleteRecursively()
        TestLibrary.reset()
    }

    private fun rows(sql: String) = TestLibrary.rows(sql, DropboxSource.id)

    @Test
    fun signsInListsStreamsRenamesDeletesAndLosesRevokedAccess() {
        // The sources screen's sign-in: read and change, then Dropbox's page in the browser.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val signedIn = settings.get().observeCloudLogin(DropboxSource.id)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        settings.pause()
        // Dropbox's page answers the browser with a code; AuthActivity trades it at oauth2/token and
        // leaves the credential in AuthActivity.result (done here as it does: Robolectric does not
        // bring the browser's answer back to AuthActivity).
        assertEquals(AuthActivity::class.java.name, shadowOf(settings.get()).nextStartedActivity.component!!.className)
        val code = DbxPKCEManager().makeTokenRequest(DropboxSource.getDropboxClient(), "granted-code", "stand-in-dropbox-app-key", null, DbxHost.DEFAULT)
        AuthActivity.result = Intent().putExtra("ACCESS_TOKEN", code.accessToken).putExtra("ACCESS_SECRET", code.accessToken)
            .putExtra("REFRESH_TOKEN", code.refreshToken).putExtra("EXPIRES_AT", code.expiresAt).putExtra("UID", code.userId)
            .putExtra("CONSUMER_KEY", "stand-in-dropbox-app-key").putExtra("SCOPE", code.scope)
        settings.resume()
        TestLibrary.waitFor("the sign-in") { signedIn.value != null }
        assertEquals(true, signedIn.value)
        assertEquals("ann@example.com", DropboxSource.getAccount(app)!!.email)

        runBlocking { FileRetriever().syncFiles(app, DropboxSource.id) }
        val alphaId = server.idOf(File(dropbox, "Pop Hits/Alpha.mp3"))
        val hits = server.idOf(File(dropbox, "Pop Hits"))
        val pop = server.idOf(File(dropbox, "Pop Hits/Pop"))
        // A folder whose name begins its parent's name still finds that parent.
        assertEquals(listOf("Pop Hits<", "Pop<$hits"), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ? ORDER BY name DESC"))
        assertEquals(listOf("Alpha.mp3<$hits", "Beta.mp3<$pop"), rows("SELECT file_name, parent_id FROM my_songs WHERE source_id = ? ORDER BY file_name"))

        // The player's data source: the file's bytes from the 1000th on, through a temporary link.
        val bytes = TestLibrary.stream(app, alphaId, DropboxSource.id, 1000)
        assertArrayEquals(alpha.copyOfRange(1000, 5000), bytes)

        DropboxSource.rename(app, "First.mp3", alphaId, true)
        assertTrue(File(dropbox, "Pop Hits/First.mp3").isFile)
        // A rename changes only the last name of the path, not the same word in a parent's name.
        DropboxSource.rename(app, "Live", pop, true)
        assertTrue(File(dropbox, "Pop Hits/Live").isDirectory)
        DropboxSource.delete(app, pop, true)
        assertFalse(File(dropbox, "Pop Hits/Live").exists())

        // The user withdraws the app's access: the token and its refresh are refused.
        server.revoke()
        assertThrows(SourceWriteException::class.java) { DropboxSource.rename(app, "Second.mp3", alphaId, false) }
        assertNull(DropboxSource.artworkUri(app, alphaId))
    }
}
