/*
 * Tests the backup round trip on a Robolectric application. Setup syncs three local songs into the
 * database. Each test then adds user data, writes a backup with BackupCreateJob, rebuilds the
 * database with only the songs, and checks what restoreBackup brings back. One test sends the
 * backup through a Drive server that stores files in a temporary folder, after a sign-in with the
 * app-data scope. Another checks that a plain text file and a zip with cut-off JSON are both
 * refused. The logger and TestLibrary singletons set during a test are cleared after it, so no
 * test sees another's state.
 */
package com.garrilin.backup

import android.Manifest
import android.app.Application
import android.net.Uri
import app.backup.BackupCreateJob
import app.backup.BackupOptions
import app.backup.BackupViewModel
import app.backup.getDriveBackupFilesCoroutine
import app.backup.restoreBackup
import app.data.PlaylistController
import app.db.AppDatabase
import app.model.AudioTag
import app.model.Bookmark
import app.model.Playlist
import app.repository.AddToPlaylistTask
import app.repository.GetAllPlaylistLambda
import app.repository.SongFilesLoader
import app.repository.SongRepository
import app.source.dropbox.AppDataSignInCallback
import app.source.dropbox.GoogleDriveSource
import app.source.dropbox.ObserverFunctionWrapper
import app.util.Logger2
import app.util.SettingsStore
import androidx.lifecycle.MutableLiveData
import com.garrilin.ui.screens.settings.SettingsActivity
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.DriveServer
import testutil.TestLibrary

/**
 * Backup to a local file and restore from it, through BackupCreateJob and restoreBackup as
 * BackupService runs them.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private lateinit var app: Application

    @Before
    fun syncLibrary() {
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // The logger is set before resync runs, so anything applyItem logs during the first sync
        // already reaches it.
        Logger2.logger = java.util.logging.Logger.getLogger("BackupRestoreTest") // the errors the jobs swallow go to stderr
        resync()
    }

    @After
    fun resetSingletons() {
        // JUnit runs this after every test, failing ones included, so a failed assertion cannot
        // leave singletons set for the next test.
        TestLibrary.reset()
        Logger2.logger = null
    }

    /** The same local songs as the sync puts them in. */
    private fun resync() {
        val db = AppDatabase.SqlHelpers.instance
        // The folder with id "1" is applied first because each file item below names "1" as its
        // parent folder.
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FolderItem("1", "/music", "music", null, null, "root", true, false), "local")
        // The three songs share artist, album and year and differ only in id and title, so the
        // tests can key songs by title.
        listOf("101" to "Alpha song", "102" to "Beta song", "103" to "Gamma song").forEach { (id, title) ->
            val tag = AudioTag(title, "Ann", "Album", "Ann", "1", "1000", "2020", "Rock", null)
            AppDatabase.applyItem(db, db.writableDatabase,
                DriveItem.FileItem(id, "/music/$id.mp3", "$id.mp3", null, null, "1", 10, true, 0, 0, false, tag, false), "local")
        }
    }

    /** A fresh database with the songs synced again and no user data. */
    private fun emptyLibrary() {
        // The old instance is closed before deleteDatabase so its open handle goes before the file
        // does. The new instance is then installed under the same file name.
        AppDatabase.sharedInstance!!.close()
        app.deleteDatabase("SongDatabase.db")
        AppDatabase.sharedInstance = AppDatabase(app, "SongDatabase.db", null, 5)
        // The songs come back with the same file ids (101 to 103) and source "local", so restored
        // playlists, favorites, counts and bookmarks, which refer to those ids, have rows to land
        // on.
        resync()
    }

    private fun titles(songs: List<app.model.Song>) = songs.map { it.title }

    /**
     * The trailing () invokes the lambda object at once, so this returns the current playlist list
     * rather than the lambda.
     */
    private suspend fun playlists() = GetAllPlaylistLambda(null, false, false, app)()

    @Test
    fun backupRestoredIntoAnEmptiedLibraryGivesBackTheUserData() = runBlocking {
        // associateBy keeps one song per title, which holds because all three titles are distinct.
        val songs = SongRepository.getTracks(app, null, null, null, null).associateBy { it.title }
        val mix = PlaylistController.createForm("Mix", "evening").toInt()
        // Gamma is added before Alpha, against title order, so the check after restore shows
        // insertion order survived rather than a sort.
        AddToPlaylistTask(listOf(songs.getValue("Gamma song"), songs.getValue("Alpha song")), mix).run()
        SongRepository.setFavorite("102", "local", 1)
        // Song 101 gets three plays, 103 gets one and 102 none, which is the map expected after
        // restore: 101 to 3, 102 to 0, 103 to 1.
        repeat(3) { SongRepository.incrementPlayCount("101", "local") }
        SongRepository.incrementPlayCount("103", "local")
        SongRepository.insertBookmark(Bookmark(0, "103", "local", null, "chorus", 42000, 0))

        val file = File(app.filesDir, "library.backup.zip")
        // Every category except the equalizer is included, and isOnline is false because this
        // backup goes to a local file.
        val options = BackupOptions(metadata = true, favorites = true, playlist = true, sortOrder = true,
            blacklist = true, equalizer = false, bookmarks = true, isOnline = false)
        // create() reports success as a Boolean. The nonzero length on the next line shows
        // something was written.
        assertTrue(BackupCreateJob(app, options, BackupManager(), "BACKUP_TYPE_LOCAL", Uri.fromFile(file)).create())
        assertTrue(file.length() > 0)

        emptyLibrary()
        // These two checks show the wipe really removed the user data, so anything seen after the
        // restore must come from the backup file.
        assertTrue(playlists().isEmpty())
        assertTrue(SongRepository.getFavoriteSongs(app, null, false).isEmpty())

        // The last argument, a Drive file id, is null for a local restore.
        assertTrue(restoreBackup(app, "BACKUP_TYPE_LOCAL", Uri.fromFile(file), BackupManager(), null))

        // single() fails on zero or on more than one playlist, so a lost or duplicated playlist is
        // caught here.
        val restored = playlists().single()
        assertEquals("Mix", restored.name)
        // A Playlist is rebuilt around the restored id so create() loads its songs in stored
        // order.
        assertEquals(listOf("Gamma song", "Alpha song"),
            titles(Playlist(restored.id, "Mix", "", 2, emptyList(), false).create(app, null, false)))
        assertEquals(listOf("Beta song"), titles(SongRepository.getFavoriteSongs(app, null, false)))
        assertEquals(mapOf("101" to 3L, "102" to 0L, "103" to 1L),
            SongFilesLoader(null, null).load().associate { it.fileId to it.playedCount.toLong() })
        val bookmark = SongRepository.getBookmarks(null, false, app, null).single()
        assertEquals(listOf("103", "local", "chorus", 42000L),
            listOf(bookmark.fileId, bookmark.sourceId, bookmark.description, bookmark.position))
    }

    @Test
    fun backupOnDrivesAppDataIsListedAndRestored() = runBlocking {
        // The server keeps its files under this temporary folder. The backup it stores appears in
        // its appDataFolder subfolder, which the check after create() counts.
        val drive = java.nio.file.Files.createTempDirectory("drive").toFile()
        val server = DriveServer(drive, "good-token", "ann@example.com").begin()
        try {
            // Points the app's Drive calls at the local server's URL instead of the real service.
            SettingsStore.preferences!!.edit().putString("drive_root_url", server.url).commit()
            app.getSharedPreferences("google_auth", 0).edit().putString("email", "ann@example.com").putString("token", "good-token").commit()
            TestLibrary.startMusicService(app)
            // Settings > Backup's Drive sign-in: the app-data scope, answered by the sign-in stand-in.
            val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val connected = MutableLiveData<Boolean>()
            GoogleDriveSource.signInWithScopes(activity, Scope(DriveScopes.DRIVE_APPDATA), false)
                .observeForever(ObserverFunctionWrapper(AppDataSignInCallback(activity, connected)))
            val signIn = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, GoogleSignInStandIn.answer(app, signIn))
            // The result arrives through the main looper, so the looper is idled before connected
            // is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(true, connected.value)

            val mix = PlaylistController.createForm("Mix", "evening").toInt()
            AddToPlaylistTask(listOf(SongRepository.getTracks(app, null, null, null, null).first { it.title == "Beta song" }), mix).run()
            val options = BackupOptions(metadata = true, favorites = true, playlist = true, sortOrder = true,
                blacklist = true, equalizer = false, bookmarks = true, isOnline = true)
            // A Drive backup takes no Uri. The next line checks that exactly one file reached the
            // app-data folder.
            assertTrue(BackupCreateJob(app, options, BackupManager(), "BACKUP_TYPE_DRIVE", null).create())
            assertEquals(1, File(drive, "appDataFolder").listFiles()!!.size)

            // The listing is taken before the wipe, and the id of its only entry tells
            // restoreBackup which Drive file to fetch.
            val backups = BackupViewModel(app).getDriveBackupFilesCoroutine()
            emptyLibrary()
            assertTrue(restoreBackup(app, "BACKUP_TYPE_DRIVE", null, BackupManager(), backups.single().id))
            assertEquals(listOf("Mix"), playlists().map { it.name })
        } finally {
            // The finally block stops the server and removes its folder even when an assertion
            // fails.
            server.stop()
            drive.deleteRecursively()
        }
    }

    @Test
    fun damagedBackupFilesAreRefused() = runBlocking {
        // A plain text file with a zip name, so reading it as an archive fails.
        val garbage = File(app.filesDir, "garbage.backup.zip").apply { writeText("not a zip archive") }
        assertFalse(restoreBackup(app, "BACKUP_TYPE_LOCAL", Uri.fromFile(garbage), BackupManager(), null))

        // A zip whose data part is cut short: the JSON does not parse and nothing is restored.
        val cut = File(app.filesDir, "cut.backup.zip")
        ZipOutputStream(cut.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("backup.data.txt"))
            // The JSON stops inside the playlist_songs array, so parsing fails partway through the
            // first playlist.
            zip.write("""{"playlist":[{"name":"Mix","playlist_songs":[""".toByteArray())
            zip.closeEntry()
        }
        assertFalse(restoreBackup(app, "BACKUP_TYPE_LOCAL", Uri.fromFile(cut), BackupManager(), null))
        // Setup creates no playlists, so an empty list means the partly read "Mix" playlist was
        // not written.
        assertTrue(playlists().isEmpty())
    }
}
