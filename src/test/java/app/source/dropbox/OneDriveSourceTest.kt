/*
 * Signs OneDriveSource in from the sources list in MainActivity, with the token and user name
 * preset in the msal preferences. It then syncs, streams, renames and deletes against a
 * OneDriveServer over a temporary directory. The graph_base_url preference sends the source's
 * requests to that server. Teardown also clears that URL, the account client and the preferences
 * object, so the next test builds them again. The second test signs in with a token the server
 * rejects. It checks that the failure surfaces as an AuthException with code 3 and that the file
 * on disk is untouched.
 */
package app.source.dropbox

import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.source.SourceException.AuthException
import app.source.ui.SourceFragment
import app.ui.listeners.ShowFragmentRunnable
import com.garrilin.R
import com.garrilin.source.sync.FileRetriever
import com.garrilin.ui.screens.main.MainActivity
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import music.requests.SourceItem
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
import org.robolectric.shadows.ShadowToast
import servers.OneDriveServer
import testutil.TestLibrary

/** OneDrive over Graph's replacement server: sign-in from the sources list, sync, streaming, rename, delete, a refused token. */
@RunWith(RobolectricTestRunner::class)
class OneDriveSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val drive = Files.createTempDirectory("onedrive").toFile()
    private val server = OneDriveServer(drive, "good-token", "ann@example.com", pageSize = 2)
    private val alpha = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        File(drive, "Music/Live").mkdirs()
        File(drive, "Music/Alpha.mp3").writeBytes(alpha)
        File(drive, "Music/Live/Beta.mp3").writeBytes(ByteArray(300))
        File(drive, "notes.txt").writeText("not music")
        server.begin()
        TestLibrary.startMusicService(app)
        // Set during setup so that even the sign-in's requests reach the local server.
        OneDriveSource.prefs.putString(app, "graph_base_url", server.graphUrl)
    }

    @After
    fun stopServer() {
        OneDriveSource.signOut(app)
        OneDriveSource.prefs.putString(app, "graph_base_url", null)
        // Nulling accountClient and the preferences field drops the objects built during this
        // test.
        OneDriveSource.accountClient = null
        OneDriveSource.prefs.preferences = null
        server.stop()
        drive.deleteRecursively()
        TestLibrary.reset()
    }

    private fun rows(sql: String) = TestLibrary.rows(sql, OneDriveSource.id)

    /** Taps OneDrive in the sources list and lets it read and change the files; MSAL hands back [token]. */
    private fun signIn(token: String) {
        // The sign-in reads this token back; the refused-token test puts stale-token here.
        app.getSharedPreferences("msal", 0).edit().putString("access_token", token).putString("username", "ann@example.com").commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Running ShowFragmentRunnable and idling the main looper places a SourceFragment in
        // fragment_holder.
        ShowFragmentRunnable(main).run()
        shadowOf(Looper.getMainLooper()).idle()
        val sources = main.supportFragmentManager.findFragmentById(R.id.fragment_holder) as SourceFragment
        // The list fills after the fragment appears, so the test waits for OneDrive's row; its
        // adapter position then finds the view holder to click.
        TestLibrary.waitFor("the sources list") { sources.adapter.items.any { (it as? SourceItem)?.source == OneDriveSource } }
        val row = sources.adapter.items.indexOfFirst { (it as? SourceItem)?.source == OneDriveSource }
        sources.recyclerView!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The toast text marks the end of sign-in; the stale-token test waits on it too, so the
        // toast shows even when the token is later refused.
        TestLibrary.waitFor("the sign-in") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.login_successful) }
    }

    @Test
    fun signsInListsStreamsRenamesAndDeletes() {
        signIn("good-token")
        assertTrue(OneDriveSource.isLoggedIn(app))
        assertFalse(OneDriveSource.isReadOnly(app))
        // The token that came back from the msal preferences is stored under access_token in the
        // source's own preferences.
        assertEquals("good-token", OneDriveSource.prefs.getString(app, "access_token", null))
        assertEquals("ann@example.com", OneDriveSource.getAccount(app)!!.email)
        assertEquals("ann@example.com", OneDriveSource.prefs.getUserAccount(app)!!.email)

        runBlocking { FileRetriever().syncFiles(app, OneDriveSource.id) }
        val alphaId = server.idOf(File(drive, "Music/Alpha.mp3"))
        val music = server.idOf(File(drive, "Music"))
        val live = server.idOf(File(drive, "Music/Live"))
        // The top folder's parent is empty; DESC sorts Music before Live.
        assertEquals(listOf("Music<", "Live<$music"), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ? ORDER BY name DESC"))
        assertEquals(listOf("Alpha.mp3<$music", "Beta.mp3<$live"), rows("SELECT file_name, parent_id FROM my_songs WHERE source_id = ? ORDER BY file_name"))

        // The player's data source: the file's bytes from the 1000th on, with the account's token.
        assertArrayEquals(alpha.copyOfRange(1000, 5000), TestLibrary.stream(app, alphaId, OneDriveSource.id, 1000))
        // No artwork is returned for this file.
        assertNull(OneDriveSource.fetchArtwork(app, alphaId))

        OneDriveSource.rename(app, "First.mp3", alphaId, true)
        assertTrue(File(drive, "Music/First.mp3").isFile)
        // Deleting Live removes Beta.mp3 along with it.
        OneDriveSource.delete(app, live, true)
        assertFalse(File(drive, "Music/Live").exists())
        // The next change sync reads them from the stored delta link.
        runBlocking { FileRetriever().fetchFileList(app, OneDriveSource.id) }
        // Only First.mp3 remains, under the same parent: the delta carried the rename and the
        // removal of Live with its song.
        assertEquals(listOf("First.mp3<$music"), rows("SELECT file_name, parent_id FROM my_songs WHERE source_id = ? ORDER BY file_name"))
    }

    @Test
    fun aRefusedTokenIsAnAuthFailure() {
        signIn("stale-token")
        // The sources list finds no account and the sync lists nothing.
        assertNull(OneDriveSource.getAccount(app))
        runBlocking { FileRetriever().syncFiles(app, OneDriveSource.id) }
        // The sync wrote no folder rows at all for the source.
        assertEquals(emptyList<String>(), rows("SELECT name, parent_id FROM my_folders WHERE source_id = ?"))
        // The text file's id is used here, and the check after it shows the file is still on disk.
        val refused = assertThrows(AuthException::class.java) { OneDriveSource.rename(app, "x.mp3", server.idOf(File(drive, "notes.txt")), false) }
        assertEquals(3, refused.errorCode)
        assertTrue(File(drive, "notes.txt").isFile)
    }
}
