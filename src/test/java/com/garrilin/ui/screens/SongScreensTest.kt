/*
 * Drives the song-list screens, the song tag editor and the download service through their real
 * activities and service under Robolectric, against a three-song library that TestLibrary sets up
 * before each test and resets after it. Each test opens a screen from an Intent, waits on
 * TestLibrary.waitFor until background loading has shown its result, and then acts on the views.
 * Results are read back from MusicPlayer's posted queue, the tags that jaudiotagger reads from the
 * written file, and the MediaStore row. The songs are keyed by title in TestLibrary.songs, so a
 * retitled song is looked up under its new title.
 */
package com.garrilin.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.PlaylistController
import app.db.AppDatabase
import app.model.Artist
import com.garrilin.source.downloader.SPDownloadService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import app.model.Genre
import app.model.Playlist
import app.model.Song
import app.repository.AddToPlaylistTask
import app.ui.songs.BaseSongsFragment
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.screens.artist.ArtistSongsActivity
import com.garrilin.ui.screens.genre.GenreSongsActivity
import com.garrilin.ui.screens.playlist.PlaylistSongActivity
import com.garrilin.ui.screens.songs.SongInfoActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.MusicPlayer
import testutil.TestLibrary

/**
 * The detail screens' lists and play all, the tag editor and downloads, each through the screen
 * or service that does it.
 */
@RunWith(RobolectricTestRunner::class)
class SongScreensTest {
    /**
     * Robolectric's application, cast so that it can be handed to the app's own helpers.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun fillLibrary() {
        // Granted before the service starts so that the library can be read; two songs share an
        // album and an artist, and the third differs in every field, so each screen's filter has a
        // song to leave out.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.startMusicService(app)
        TestLibrary.song("11", "Beta song", album = "Alpha", artist = "Ann", genre = "Rock", track = "1")
        TestLibrary.song("12", "Alpha song", album = "Alpha", artist = "Ann", genre = "Rock", track = "2")
        TestLibrary.song("13", "Gamma song", album = "Beta", artist = "Bob", genre = "Jazz", track = "3")
    }

    @After
    fun reset() = TestLibrary.reset()

    /** The song list of [activity] once it shows songs. */
    private fun <T : BaseSongsFragment> songsOf(activity: FragmentActivity, type: Class<T>): T {
        // Fragments attach and load their tracks asynchronously, so this polls until a fragment of
        // the requested type has a non-empty adapter, not merely until it exists.
        TestLibrary.waitFor("the songs of ${activity.javaClass.simpleName}") {
            activity.supportFragmentManager.fragments.any { type.isInstance(it) && (it as BaseSongsFragment).adapter.tracks.isNotEmpty() }
        }
        return type.cast(activity.supportFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    private fun titles(songs: List<Song>) = songs.map { it.title }

    private fun newPlaylist(name: String, vararg titles: String): Playlist {
        // createForm gives the new playlist's id, converted here to the Int that Playlist takes.
        val id = PlaylistController.createForm(name, "").toInt()
        val songs = TestLibrary.songs(app)
        // Songs are added in the order of the titles given, which is the order the playlist screen
        // is expected to keep; getValue throws if a title is not in the library.
        runBlocking { AddToPlaylistTask(ArrayList(titles.map { songs.getValue(it) }), id).run() }
        // Built by hand with a song count equal to the number of titles passed, to serve as the
        // intent extra.
        return Playlist(id, name, "", titles.size, emptyList(), false)
    }

    @Test
    fun theArtistGenreAndPlaylistScreensListTheirSongsAndPlayAllInOrder() {
        val playlist = newPlaylist("Mix", "Gamma song", "Alpha song")
        val screens = listOf(
            Intent(app, ArtistSongsActivity::class.java)
                .putExtra("EXTRA_ARTIST", Artist("Ann", "Ann", null, null, 0, 0, false, false, false)) to setOf("Alpha song", "Beta song"),
            Intent(app, GenreSongsActivity::class.java)
                .putExtra("EXTRA_GENRE", Genre("Jazz", "Jazz", 1, false, false, false)) to setOf("Gamma song"),
            Intent(app, PlaylistSongActivity::class.java).putExtra("EXTRA_PLAYLIST", playlist) to setOf("Gamma song", "Alpha song"))
        // Each pair is an intent extra and the set of titles that screen must list; sets are used
        // because only the playlist's order is checked, after the loop.
        for ((intent, expected) in screens) {
            // The activity class is taken from the intent's component so that one loop can build
            // all three screens.
            val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            val activity = controller.get() as FragmentActivity
            val list = songsOf(activity, BaseSongsFragment::class.java)
            assertEquals(expected, titles(list.adapter.tracks).toSet())
            // Play all should post exactly the adapter's tracks, in the adapter's order, to the
            // player's queue.
            activity.findViewById<View>(R.id.playButton)!!.performClick()
            TestLibrary.waitFor("the queue of ${activity.javaClass.simpleName}") { MusicPlayer.queue.postedQueue == list.adapter.tracks }
            // Each screen is torn down before the next is built, so the queue left at the end
            // belongs to the playlist screen, the last in the list.
            controller.pause().stop().destroy()
        }
        // The playlist keeps the order its songs were added in.
        assertEquals(listOf("Gamma song", "Alpha song"), titles(MusicPlayer.queue.postedQueue))
    }

    @Test
    fun theTagEditorSavesTheTagsIntoTheFile() {
        // Makes the files under filesDir visible through MediaStore, where the editor reads and
        // writes them.
        TestLibrary.registerMediaStoreFiles()
        // The file is named after the file id that fillLibrary gave to the song titled Alpha song.
        val file = File(app.filesDir, "12.wav")
        TestLibrary.writeWav(file, seconds = 1)
        // start only fires an intent; the started intent is captured and used to build the
        // activity.
        SongInfoActivity.start(app, TestLibrary.songs(app).getValue("Alpha song"))
        val started = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(SongInfoActivity::class.java, started).setup().get()
        val form = activity.viewBinding
        // The form stays disabled until the file's tags have loaded, so the check waits for it to
        // be enabled.
        TestLibrary.waitFor("the tags to show") { form.commentInput.isEnabled }
        // In this form commentInput holds the song's title, titleInput its album and pathInput its
        // track number, as the asserts on the tag show.
        assertEquals("Alpha song", form.commentInput.text.toString())
        assertEquals("Alpha", form.titleInput.text.toString())
        form.commentInput.setText("New title")
        form.titleInput.setText("New album")
        form.pathInput.setText("7")
        form.saveButton.performClick()
        TestLibrary.waitFor("the editor to close") { activity.isFinishing }

        // The tags are read back from the file itself, so this checks what was written to disk and
        // not the form's state.
        val tag = AudioFileIO.read(file).tag
        assertEquals("New title", tag.getFirst(FieldKey.TITLE))
        assertEquals("New album", tag.getFirst(FieldKey.ALBUM))
        assertEquals("7", tag.getFirst(FieldKey.TRACK))
        // The library is read again: the song is now found under its new title and carries the new
        // album.
        assertEquals("New album", TestLibrary.songs(app).getValue("New title").albumName)
    }

    @Test
    fun aDownloadFromASourceWritesTheFile() {
        TestLibrary.registerMediaStoreFiles()
        // A non-constant byte pattern, so a truncated or shifted copy would fail the byte-for-byte
        // comparison.
        val audio = ByteArray(40000) { (it % 251).toByte() }
        val asked = ArrayList<String>()
        // The local server records each request it serves in asked, and is stopped in the finally
        // block even when an assertion fails.
        val (server, song) = TestLibrary.remoteSong(app, "31", audio, asked)
        try {
            // a pro feature: refused to an unpaid user
            assertFalse(SPDownloadService.enqueueSong(app, song))
            TestLibrary.buyPro(app)
            assertTrue(SPDownloadService.enqueueSong(app, song))
            // enqueueSong only starts the service; the started intents are drained, and the last
            // one aimed at the download service is used to build it. last throws if there is none.
            val service = Robolectric.buildService(SPDownloadService::class.java,
                generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == SPDownloadService::class.java.name }).create()
            service.startCommand(0, 1)
            // The service stops itself once the download has ended, so that is the point at which
            // to check the result.
            TestLibrary.waitFor("the download to end") { shadowOf(service.get()).isStoppedBySelf }
            // One request only: the file's path on the server together with the Basic
            // authorization header built from the source's credentials.
            assertEquals(listOf("/remote.php/dav/files/ann/31.wav ${okhttp3.Credentials.basic("ann", "secret")}"), asked)
            // Only a row that is no longer pending counts, so this finds the download only once it
            // has been published; the row's id names the file under filesDir.
            val saved = app.contentResolver.query(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                arrayOf("_id"), "_display_name = ? AND is_pending = 0", arrayOf("31.wav"), null)!!.use { it.moveToFirst(); it.getLong(0) }
            assertArrayEquals(audio, File(app.filesDir, "$saved.wav").readBytes())
        } finally {
            server.stop(0)
        }
    }
}
