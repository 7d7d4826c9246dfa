/*
 * Checks the library queries against a database filled only through AppDatabase.applyItem: two
 * local folders, four local songs (one of them trashed) and one song from the webdav source. Each
 * test reads back through the repositories, queries and model create methods, so a change in how
 * applyItem writes rows or how those queries filter shows up here. Shared state is cleared with
 * TestLibrary.reset after each test.
 */
package app.repository

import android.Manifest
import android.app.Application
import app.data.PlaylistController
import app.db.AppDatabase
import app.model.AudioTag
import app.model.Playlist
import app.util.SettingsStore
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.TestLibrary

/**
 * The library as the screens read it: songs put in by the sync (AppDatabase.applyItem) and read
 * back through the repositories and the model loaders on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryRepositoryTest {
    private lateinit var app: Application

    @Before
    fun fillLibrary() {
        app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        folder("f-rock", "rock")
        folder("f-jazz", "jazz")
        song("101", "f-rock", "Beta song", "Alpha", "Ann", "Rock", "2")
        song("102", "f-rock", "Alpha song", "Alpha", "Ann", "Rock", "1")
        song("103", "f-jazz", "Gamma song", "Beta", "Bob", "Jazz", "1")
        // Song 104 is trashed and stays out of every list below.
        song("104", "f-jazz", "Trashed song", "Beta", "Bob", "Jazz", "2", trashed = true)
        // The only song from another source; its parent w-root is never created as a folder.
        song("w1", "w-root", "Remote song", "Remote", "Cy", "Pop", "1", sourceId = "com.garrilin.ext.webdav")
    }

    @After
    fun resetSingletons() {
        TestLibrary.reset()
    }

    private fun folder(id: String, name: String) {
        val db = AppDatabase.SqlHelpers.instance
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FolderItem(id, "/$name", name, null, null, "root", true, false), "local")
    }

    private fun song(id: String, parent: String, title: String, album: String, artist: String, genre: String,
                     track: String, trashed: Boolean = false, sourceId: String = "local") {
        val db = AppDatabase.SqlHelpers.instance
        val tag = AudioTag(title, artist, album, artist, track, "1000", "2020", genre, null)
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem(id, "/$id.mp3", "$id.mp3", null, null, parent, 10, true, 0, 0, trashed, tag, false), sourceId)
    }

    private fun titles(songs: List<app.model.Song>) = songs.map { it.title }

    @Test
    fun songsAreGroupedByAlbumArtistGenreAndFolder() = runBlocking {
        val albums = getAlbums(app, null).associateBy { it.albumName }
        assertEquals(setOf("Alpha", "Beta"), albums.keys)
        assertEquals(2, albums.getValue("Alpha").songCount)
        // Alpha holds songs 101 and 102; the titles are compared as a set, so the order create
        // returns is not checked.
        assertEquals(setOf("Alpha song", "Beta song"), titles(albums.getValue("Alpha").create(app, null, false)).toSet())

        val artists = getAllArtists(app, null).associateBy { it.artistName }
        assertEquals(setOf("Ann", "Bob"), artists.keys)
        // Bob's trashed song 104 is left out, which leaves only Gamma song.
        assertEquals(listOf("Gamma song"), titles(artists.getValue("Bob").create(app, null, false)))

        // The genre query takes its own filter: is_trashed = 0 drops 104, so Jazz holds only Gamma
        // song.
        val genres = GenreListQuery("is_trashed = 0", null, null).query().associateBy { it.name }
        assertEquals(2, genres.getValue("Rock").numSongs)
        assertEquals(listOf("Gamma song"), titles(genres.getValue("Jazz").create(app, null, false)))

        // Only folders whose parent is root are read, in the order FolderSort gives.
        val folders = FolderQueries.queryFolders(app, "parent_id = 'root'", null, FolderQueries.sortOrder(music.sort.FolderSort()))
            .associateBy { it.name }
        assertEquals(setOf("Alpha song", "Beta song"), titles(folders.getValue("rock").create(app, null, false)).toSet())
    }

    @Test
    fun favouritesBlacklistPlayCountsAndPlaylistOrder() = runBlocking {
        // Favourite flag 1 on song 103 makes it the only favourite.
        SongRepository.setFavorite("103", "local", 1)
        assertEquals(listOf("Gamma song"), titles(SongRepository.getFavoriteSongs(app, null, false)))

        // Blacklisting 101 removes Beta song from the track list.
        SongRepository.setBlacklistStatus("101", "local", true)
        assertEquals(setOf("Alpha song", "Gamma song"), titles(SongRepository.getTracks(app, null, null, null, null)).toSet())

        SongRepository.incrementPlayCount("102", "local")
        SongRepository.incrementPlayCount("102", "local")
        SongRepository.incrementPlayCount("103", "local")
        // Song 102 has two plays and 103 has one, so Alpha song leads the top songs.
        val top = Playlist.createTopSongs(app)
        assertEquals(listOf("Alpha song", "Gamma song"), titles(top.create(app, null, false)))
        SongRepository.setLastPlayed(1000, "103", "local")
        SongRepository.setLastPlayed(2000, "102", "local")
        // Song 102, last played at 2000, is newer than 103 at 1000, so it comes first.
        assertEquals(listOf("Alpha song", "Gamma song"), titles(Playlist.createRecentSongs(app).create(app, null, false)))

        val songs = SongRepository.getTracks(app, null, null, null, null).associateBy { it.title }
        val id = PlaylistController.createForm("Mix", "").toInt()
        // Songs are added Gamma first, then Alpha, and the playlist must keep that order rather
        // than sort by title.
        AddToPlaylistTask(listOf(songs.getValue("Gamma song"), songs.getValue("Alpha song")), id).run()
        val playlist = Playlist(id, "Mix", "", 2, emptyList(), false)
        assertEquals(listOf("Gamma song", "Alpha song"), titles(playlist.create(app, null, false)))
    }

    @Test
    fun listsLeaveOutTrashedSongsAndUnavailableSources() = runBlocking {
        // webdav is not signed in, so its songs stay out; the trashed song stays out too.
        assertEquals(setOf("Alpha song", "Beta song", "Gamma song"),
            titles(SongRepository.getTracks(app, null, null, null, null)).toSet())

        // Downloaded-only: the local source plays offline and keeps every song.
        SettingsStore.preferences!!.edit().putBoolean("is_downloaded_only", true).commit()
        // With downloaded-only on, all three local songs stay, the same count as before.
        assertEquals(3, SongRepository.getTracks(app, null, null, null, null).size)
    }
}
