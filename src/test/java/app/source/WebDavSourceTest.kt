/*
 * Runs WebDavSource and OwnCloudSource against an ApacheDav server whose directory the test fills
 * first, then checks both the app's database and the server's disk. Sign-in goes through the real
 * MainActivity and the AddSourceDialog it shows. Sync, streaming, rename and delete then work on
 * the ids that sync wrote. Network capabilities are set on the shadow ConnectivityManager before
 * each sync, and the two tests wait for different results depending on the transport they give.
 * Teardown signs both sources out, closes the server and resets TestLibrary, so credentials do not
 * carry between tests.
 */
package app.source

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.db.AppDatabase
import app.dialogs.AddSourceDialog
import app.source.dropbox.BaseWebDav
import app.source.dropbox.OwnCloudSource
import app.source.dropbox.WebDavSource
import app.util.AppUtil
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.ui.screens.main.MainActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import java.io.ByteArrayOutputStream
import java.io.File
import music.requests.SourceScope
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import player.source.AppSongDataSource
import testutil.ApacheDav
import testutil.TestLibrary

/**
 * WebDavSource against a real WebDAV server (Apache with mod_dav on 127.0.0.1): sign-in through
 * the dialog as the user types the server, a sync that lists the folder tree and reads the tags
 * and cover of a file, streaming as the player does, rename and delete.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebDavSourceTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val source = WebDavSource.instance
    /**
     * The sign-in tests type this same user name, with either this password or a wrong one.
     */
    private val dav = ApacheDav("alice", "secret")

    @After
    fun stop() {
        // Both sources are signed out, since either test may have stored credentials for one of
        // them.
        source.signOut(app)
        OwnCloudSource.instance.signOut(app)
        dav.close()
        TestLibrary.reset()
    }

    /** Fills in the sign-in dialog that the source opens and saves it, as the user does. */
    private fun signIn(activity: MainActivity, password: String, source: BaseWebDav = this.source): CloudSource.CloudLoginResult {
        // Set from the login LiveData's value; while it is null, the sign-in has not finished.
        var result: CloudSource.CloudLoginResult? = null
        // observeForever needs no lifecycle owner, so the value is caught while the test thread
        // drives the dialog.
        source.login(activity).observeForever { result = it }
        var dialog: AddSourceDialog? = null
        // Polls until a fragment with this tag exists and its binding is set, because only then
        // can the fields be filled.
        TestLibrary.waitFor("the sign-in dialog") {
            dialog = activity.supportFragmentManager.findFragmentByTag("WebDavLoginFragment") as AddSourceDialog?
            dialog?.binding != null
        }
        dialog!!.binding!!.apply {
            // The URL is typed with spaces and a trailing slash, and the first test expects the
            // stored URL to equal dav.url, so the sign-in must trim both.
            urlInput.setText(" ${dav.url}/ ")
            usernameInput.setText("alice")
            // The password goes into the field named nameInput.
            nameInput.setText(password)
            saveButton.performClick()
        }
        // The save click starts the login, and its result arrives later through the observer
        // above.
        TestLibrary.waitFor("the sign-in") { result != null }
        return result!!
    }

    @Test
    fun signInRefusesWrongPasswordAndKeepsTheTypedServer() {
        dav.start()
        TestLibrary.startMusicService(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // A wrong password must fail and leave the source signed out; the next call, on the same
        // activity, then succeeds.
        assertFalse(signIn(activity, "wrong").success)
        assertFalse(source.isLoggedIn(app))

        assertTrue(signIn(activity, "secret").success)
        assertTrue(source.isLoggedIn(app))
        assertEquals(dav.url, source.credentials.getServerUrl(app))
    }

    /** file name to (file id, title) */
    private fun songs(sourceId: String = source.id) = db().rawQuery("SELECT file_name, file_id, title FROM my_songs WHERE source_id = ?", arrayOf(sourceId))
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to (c.getString(1) to c.getString(2)) else null }.toMap() }

    private fun db() = AppDatabase.SqlHelpers.instance.readableDatabase

    @Test
    fun syncListsTreeReadsTagsThenStreamsRenamesDeletes() {
        // An 8x8 red PNG is embedded as cover art; the check below expects the saved art to start
        // with JPEG marker bytes, so the app re-encodes it.
        val cover = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        dav.file("Music/Rock").mkdirs()
        TestLibrary.writeMp3(dav.file("Music/Rock/a.mp3"), "Tagged title", "Ann", "Hits", cover)
        TestLibrary.writeWav(dav.file("Music/b.wav"), seconds = 1)
        TestLibrary.writeWav(dav.file("Music/Rock/c.wav"), seconds = 1)
        // A text file on the server; the listing assertions show that it does not become a song.
        dav.file("notes.txt").writeText("not a song")
        dav.start()
        // signed in as the sign-in dialog leaves it
        source.credentials.setServerUrl(app, dav.url)
        source.credentials.setUsername(app, "alice")
        source.credentials.setPassword(app, "secret")
        source.prefs.setFilesAccessType(1, app)
        // tags through ExoPlayer, over Wi-Fi
        SettingsStore.preferences!!.edit().putBoolean("use_native_metadata_loader", false).commit()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network now reports Wi-Fi with internet; the ownCloud test leaves out Wi-Fi
        // and does not wait for tags.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)

        // Waits until the stored title is the one written into the mp3 tag, which shows the tag
        // pass has finished.
        TestLibrary.runSync(app, SourceScope.All(source.id), "the listing and the tags") {
            songs()["a.mp3"]?.second == "Tagged title"
        }
        // b.wav in Music/ and c.wav in Music/Rock/ are both listed, while notes.txt is not.
        assertEquals(setOf("a.mp3", "b.wav", "c.wav"), songs().keys)
        val folders = db().rawQuery("SELECT name FROM my_folders WHERE source_id = ? ORDER BY name", arrayOf(source.id))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertEquals(listOf("Music", "Rock"), folders)
        val id = songs()["a.mp3"]!!.first
        // The cover is kept in a local file whose path comes from the song id and source id.
        val art = File(AppUtil.getAlbumArtUri(id, source.id).path!!)
        // saved as JPEG
        assertArrayEquals(byteArrayOf(-1, -40), art.readBytes().copyOf(2))
        // Decoding shows the file holds a whole image, not only a valid header.
        assertNotNull(BitmapFactory.decodeFile(art.path))

        // Reads as the player does: an HTTP source wrapped in AppSongDataSource, opened with the
        // song Uri built from the id.
        val stream = AppSongDataSource(DefaultHttpDataSource.Factory().createDataSource(), app)
        stream.open(DataSpec(AppUtil.buildSongUri(id, source.id)))
        val played = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        // Reads in 4096-byte chunks until END_OF_INPUT, and writes n only when it is a byte count.
        while (true) {
            val n = stream.read(buffer, 0, buffer.size)
            if (n == C.RESULT_END_OF_INPUT) break
            played.write(buffer, 0, n)
        }
        stream.close()
        // The streamed bytes must equal the whole file on disk, tag and cover included.
        assertArrayEquals(dav.file("Music/Rock/a.mp3").readBytes(), played.toByteArray())

        // a name that a song of the folder has is refused before the server is asked
        assertThrows(SourceException.SourceWriteException::class.java) { source.rename(app, "c.wav", id, true) }
        source.rename(app, "Renamed.mp3", id, true)
        assertTrue(dav.file("Music/Rock/Renamed.mp3").exists())
        assertFalse(dav.file("Music/Rock/a.mp3").exists())
        // The id is read again under the new name, since songs() is keyed by file name.
        val renamed = songs()["Renamed.mp3"]!!.first

        // The file is gone from the server's disk right after the call returns.
        source.delete(app, renamed, true)
        assertFalse(dav.file("Music/Rock/Renamed.mp3").exists())
        // a file already gone counts as deleted
        source.delete(app, renamed, false)
    }

    /** ownCloud/Nextcloud on the same server, through its library's client: sign-in and listing. */
    @Test
    fun ownCloudRefusesWrongPasswordThenListsIntoTheDatabase() {
        val owncloud = OwnCloudSource.instance
        dav.file("Music/Jazz").mkdirs()
        TestLibrary.writeWav(dav.file("Music/Jazz/a.wav"), seconds = 1)
        TestLibrary.writeWav(dav.file("b.wav"), seconds = 1)
        dav.file("notes.txt").writeText("not a song")
        dav.start()
        // online, over neither Wi-Fi nor cellular: the listing runs, the tags wait
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Only the internet capability is set, with no transport type, so the sync below waits for
        // the two rows and never for titles.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        TestLibrary.startMusicService(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertFalse(signIn(activity, "wrong", owncloud).success)
        assertFalse(owncloud.isLoggedIn(app))
        assertTrue(signIn(activity, "secret", owncloud).success)
        // The account name is the user name typed into the dialog.
        assertEquals("alice", owncloud.getAccountName(app))

        // Two songs: the wav in Music/Jazz and the one at the root; notes.txt is left out.
        TestLibrary.runSync(app, SourceScope.All(owncloud.id), "the listing") { songs(owncloud.id).size == 2 }
        assertEquals(setOf("a.wav", "b.wav"), songs(owncloud.id).keys)
        val paths = db().rawQuery("SELECT path_lower FROM my_songs WHERE source_id = ? ORDER BY path_lower", arrayOf(owncloud.id))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        // Paths keep their case and start with a slash from the server root, even though the
        // column is named path_lower.
        assertEquals(listOf("/Music/Jazz/a.wav", "/b.wav"), paths)
    }
}
