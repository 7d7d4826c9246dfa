/*
 * Drives the library's detail screens, item menus, selection bar and playlist dialogs through
 * Robolectric against a three-song library in one folder: Beta song and Alpha song on album Alpha
 * by Ann, Gamma song on Beta by Bob. Each test builds MainActivity or a detail activity, reaches
 * the row, sheet item or dialog a user would tap, then waits until both the database and the
 * on-screen adapter show the result. The helpers share one pattern: waitFor pumps the main looper,
 * row forces a layout so view holders exist, and clickSheetItem finds a menu entry by id.
 */
package com.garrilin.ui.screens

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.PlaylistController
import app.db.AppDatabase
import app.dialogs.RenameDialogFragment
import app.dialogs.CreatePlaylistFragment
import app.dialogs.SelectPlaylistDialog
import app.folder.FolderViewFragment
import app.repository.AddToPlaylistTask
import app.util.AppUtil
import com.garrilin.ui.screens.folder.FolderSongsActivity
import com.garrilin.ui.screens.playlist.PlaylistSongActivity
import com.garrilin.ui.screens.playlist.PlaylistSongsFragment
import com.google.android.exoplayer2.Player
import java.io.File
import app.menu.BottomSheetMenuDialog
import app.model.AudioTag
import app.playlist.ui.PlaylistFragment
import app.repository.SongRepository
import app.ui.album.AlbumSongsFragment
import app.ui.album.AlbumsFragment
import app.ui.listeners.LibraryFragment
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.screens.album.AlbumSongsActivity
import com.garrilin.ui.screens.blacklist.BlacklistActivity
import app.blacklist.BlacklistSongsFragment
import player.MusicPlayer
import com.garrilin.ui.screens.main.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import music.requests.DriveItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.TestLibrary

/**
 * The detail screens and item actions as the app reaches them: a tapped album row opens
 * AlbumSongsActivity, a song row's menu favourites and blacklists, and the playlist dialogs
 * create, rename and delete a playlist.
 */
@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    /**
     * Assigned in fillLibrary before each test, so every helper can use it.
     */
    private lateinit var app: MainApplication

    @Before
    fun fillLibrary() {
        app = RuntimeEnvironment.getApplication() as MainApplication
        // The permission is granted before any activity is built, so screens that check for it
        // find it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.startMusicService(app)
        // a song file the player can't open is reported to Crashlytics
        TestLibrary.startFirebase(app)
        // The folder item is applied first; its id "1" is the parent that each song file below
        // names.
        val db = AppDatabase.SqlHelpers.instance
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FolderItem("1", "/music", "music", null, null, "root", true, false), "local")
        // Track numbers run against the titles on album Alpha (Beta song is track 1, Alpha song
        // track 2), so a title order and a track order differ.
        song("11", "Beta song", "Alpha", "Ann", "Rock", "1")
        song("12", "Alpha song", "Alpha", "Ann", "Rock", "2")
        song("13", "Gamma song", "Beta", "Bob", "Jazz", "3")
        // Both start-page values are committed as 0 before MainActivity is built; openAlbum then
        // waits for a LibraryFragment in fragment_holder.
        SettingsStore.preferences!!.edit().putInt("start_page_library", 0).putInt("library_start_page_index", 0).commit()
    }

    @After
    fun resetSingletons() {
        // Clears the shared singletons and library so each test starts from fillLibrary's state
        // alone.
        TestLibrary.reset()
    }

    private fun song(id: String, title: String, album: String, artist: String, genre: String, track: String) {
        val db = AppDatabase.SqlHelpers.instance
        // The artist string is passed in two places of the tag, and the duration, year and genre
        // are fixed apart from genre.
        val tag = AudioTag(title, artist, album, artist, track, "1000", "2020", genre, null)
        // The file id doubles as the file_id that the SQL checks below match, e.g. "12" for Alpha
        // song, stored as /music/12.mp3.
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem(id, "/music/$id.mp3", "$id.mp3", null, null, "1", 10, true, 0, 0, false, tag, false), "local")
    }

    /** Runs the main looper (rows post their clicks 100 ms ahead) until [done], at most 5 s. */
    private fun waitFor(done: () -> Boolean): Boolean {
        // Bounded by the real clock, while each round advances the looper's clock 50 ms so delayed
        // posts run.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Returns false instead of failing, so callers that need the condition wrap it in
            // assertTrue; calls that ignore the result simply go on after 5 s.
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            // A short real sleep lets work on background threads progress between rounds.
            Thread.sleep(10)
        }
    }

    /** The view of [list]'s row at [position], laying the list out first when no window has. */
    private fun row(list: RecyclerView, position: Int): View {
        // With no window attached a RecyclerView never lays out, so no view holder exists until
        // this forced pass.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // A fixed 1080 by 20000 px size is tall enough to bind every row of these short lists
            // at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 20000)
        }
        // Fails here when position is -1 from a failed lookup or the row is still not bound.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the item [itemId] of the bottom sheet menu shown last. */
    private fun clickSheetItem(itemId: Int) {
        // Both checks are needed: the latest dialog may be another one, and the sheet's adapter
        // may not be set yet when it first shows.
        assertTrue("a menu sheet shows", waitFor { ShadowDialog.getLatestDialog()?.isShowing == true &&
            ShadowDialog.getLatestDialog()!!.findViewById<RecyclerView>(R.id.recyclerView)?.adapter is BottomSheetMenuDialog.MenuAdapter })
        val list = ShadowDialog.getLatestDialog()!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        val items = (list.adapter as BottomSheetMenuDialog.MenuAdapter).menuItems
        // Items are found by id, not position, since the sheet's entries differ by context; -1
        // fails the next assert with the titles present.
        val position = items.indexOfFirst { it.itemId == itemId }
        assertTrue("item ${app.resources.getResourceEntryName(itemId)} in ${items.map { it.title }}", position >= 0)
        row(list, position).performClick()
        // Runs the click's posted work so its dialog or action exists when the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the album screen the way a tap on the album's row in the albums tab does. */
    private fun openAlbum(name: String): AlbumSongsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment_holder) is LibraryFragment }
        val library = main.supportFragmentManager.findFragmentById(R.id.fragment_holder) as LibraryFragment
        waitFor { library.view != null && library.adapter != null }
        // Page 1 is cast to AlbumsFragment below; no smooth scroll, so the page is created at
        // once.
        library.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)!!.setCurrentItem(1, false)
        // Waits until the page exists and its adapter has albums, since the list loads
        // asynchronously.
        waitFor { (library.adapter!!.fragments.getOrNull(1) as? AlbumsFragment)?.albumAdapter?.albums?.isNotEmpty() == true }
        val albums = library.adapter!!.fragments[1] as AlbumsFragment
        val position = albums.albumAdapter.albums.indexOfFirst { it.albumName == name }
        row(albums.recyclerView!!, position).performClick()
        var started: Intent? = null
        val others = ArrayList<Intent>()
        waitFor {
            // Started intents are drained one per round; any other activity is kept only for the
            // failure message.
            shadowOf(main).nextStartedActivity?.let { if (it.component?.className == AlbumSongsActivity::class.java.name) started = it else others.add(it) }
            started != null
        }
        assertNotNull("the album row starts AlbumSongsActivity; others: $others", started)
        // Robolectric records the start without running it, so the recorded intent builds the
        // album screen here.
        return Robolectric.buildActivity(AlbumSongsActivity::class.java, started).setup().get()
    }

    private fun songsFragment(activity: AlbumSongsActivity): AlbumSongsFragment {
        // Waits for the content frame's fragment and for its tracks, which load after the activity
        // is set up.
        waitFor { (activity.supportFragmentManager.findFragmentById(R.id.content_frame) as? AlbumSongsFragment)
            ?.adapter?.tracks?.isNotEmpty() == true }
        return activity.supportFragmentManager.findFragmentById(R.id.content_frame) as AlbumSongsFragment
    }

    /** Opens the menu of the song [index] of the list as a tap on its row's menu button does (after the header row). */
    private fun openSongMenu(fragment: app.ui.songs.BaseSongsFragment, index: Int) {
        // When the adapter shows a header row, song 0 sits at adapter position 1.
        val position = index + if (fragment.adapter.showHeader) 1 else 0
        // row is called only for its forced layout; the holder is then looked up again.
        val holder = fragment.recyclerView!!.let { row(it, position); it.findViewHolderForAdapterPosition(position) }
        (holder as app.adapter.TrackListAdapter2.TrackViewHolder).menuButton.performClick()
    }

    /**
     * Sorted by name so comparisons against expected lists don't depend on insertion order.
     */
    private fun playlistNames(): List<String> = AppDatabase.SqlHelpers.instance.readableDatabase
        .rawQuery("SELECT name FROM playlist ORDER BY name", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun anAlbumRowOpensTheAlbumScreenWithItsSongs() {
        val activity = openAlbum("Alpha")
        assertEquals("Alpha", activity.album!!.albumName)
        val fragment = songsFragment(activity)
        assertEquals(setOf("Alpha song", "Beta song"), fragment.adapter.tracks.map { it.title }.toSet())
        // An identity check: the list shows this very adapter instance, the one whose tracks were
        // compared.
        assertTrue(fragment.recyclerView!!.adapter === fragment.adapter)
    }

    @Test
    fun theSongMenuFavouritesAndBlacklists() {
        val fragment = songsFragment(openAlbum("Alpha"))
        val song = fragment.adapter.tracks.first { it.title == "Alpha song" }
        // The position is taken in the adapter's track order, which openSongMenu then shifts past
        // any header.
        val position = fragment.adapter.tracks.indexOf(song)
        assertFalse(runBlocking { SongRepository.isFavorite(song) })

        openSongMenu(fragment, position)
        clickSheetItem(R.id.action_add_to_favorite_playlist)
        // Storage happens off the main thread, so the check is polled rather than read once.
        assertTrue("favourite stored", waitFor { runBlocking { SongRepository.isFavorite(song) } })
        assertEquals(listOf("Alpha song"),
            runBlocking { SongRepository.getFavoriteSongs(app, null, false) }.map { it.title })

        openSongMenu(fragment, position)
        clickSheetItem(R.id.action_blacklist)
        assertTrue("blacklist stored", waitFor { runBlocking { SongRepository.isBlacklisted(song) } })
        // With Alpha song blacklisted, the library's tracks are only the other two.
        assertEquals(setOf("Beta song", "Gamma song"),
            runBlocking { SongRepository.getTracks(app, null, null, null, null) }.map { it.title }.toSet())

        // The selection bar does both for the rows a long press selects, once its question is answered yes.
        // Its row is found by id: a list reload, which may land after the favourite, brings a new, favourite Beta.
        val beta = fragment.adapter.tracks.first { it.title == "Beta song" }
        // Each selection-bar action is paired with a suspend check that its result was stored for
        // Beta song.
        for ((item, done) in listOf<Pair<Int, suspend () -> Boolean>>(
            R.id.add_to_favorites to { SongRepository.isFavorite(beta) }, R.id.add_to_blacklist to { SongRepository.isBlacklisted(beta) })) {
            // The row position is recomputed by id each round, as a reload can replace the list's
            // items.
            assertTrue(row(fragment.recyclerView!!, fragment.adapter.tracks.indexOfFirst { it.id == beta.id } + if (fragment.adapter.showHeader) 1 else 0).performLongClick())
            val bar = fragment.actionModeHelper!!.actionMode!!
            // The bar's action handler is called directly with its own menu item, as a tap on the
            // bar would call it.
            fragment.actionModeHelper!!.onActionItemClicked(bar, bar.menu.findItem(item))
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Polled because the store happens after the confirmation, off the main thread.
            assertTrue("${app.resources.getResourceEntryName(item)} stored", waitFor { runBlocking { done() } })
        }
    }

    @Test
    fun aPlaylistIsCreatedRenamedAndDeleted() {
        // Create: song menu -> add to playlist -> new playlist -> save.
        val albumFragment = songsFragment(openAlbum("Alpha"))
        openSongMenu(albumFragment, 0)
        clickSheetItem(R.id.action_add_to_playlist)
        // The picker is a child of the album fragment, so it is found in that fragment's child
        // manager.
        val select = albumFragment.childFragmentManager.findFragmentByTag("SelectPlaylistFragment") as SelectPlaylistDialog
        waitFor { select.binding != null }
        select.binding!!.secondButton.performClick()
        // Runs the button's posted work so the create dialog is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The create dialog nests inside the picker, one child manager deeper.
        val create = select.childFragmentManager.findFragmentByTag("CreatePlaylistFragment") as CreatePlaylistFragment
        waitFor { create.binding != null }
        create.binding!!.subtitleInput.setText("Mix")
        create.binding!!.secondButton.performClick()
        assertTrue("playlist created: ${playlistNames()}", waitFor { playlistNames() == listOf("Mix") })
        // The picker's list must also refresh with the new playlist, not only the table.
        assertTrue("the picker lists it", waitFor { select.adapter.items.any { it.name == "Mix" } })

        // Rename and delete from the playlists page's row menu.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment_holder) != null }
        // Switches the drawer to the playlists page as a tap on its entry would.
        main.binding!!.navView.menu.performIdentifierAction(R.id.nav_playlists, 0)
        waitFor { (page(main) as? PlaylistFragment)?.adapter?.playlists?.any { it.name == "Mix" } == true }
        val playlists = page(main) as PlaylistFragment
        openPlaylistMenu(playlists, "Mix")
        clickSheetItem(R.id.menu_rename)
        // Renaming reuses the create dialog under the same tag, prefilled with the current name as
        // the next assert shows.
        val rename = playlists.childFragmentManager.findFragmentByTag("CreatePlaylistFragment") as CreatePlaylistFragment
        waitFor { rename.binding != null }
        assertEquals("Mix", rename.binding!!.subtitleInput.text.toString())
        rename.binding!!.subtitleInput.setText("Road mix")
        rename.binding!!.secondButton.performClick()
        assertTrue("renamed: ${playlistNames()}", waitFor { playlistNames() == listOf("Road mix") })
        assertTrue("the page lists the new name",
            waitFor { playlists.adapter.playlists.any { it.name == "Road mix" } })

        openPlaylistMenu(playlists, "Road mix")
        clickSheetItem(R.id.menu_delete)
        // Deletion asks first; only the positive button removes the playlist.
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue("deleted: ${playlistNames()}", waitFor { playlistNames().isEmpty() })
        // The table and the page's adapter are checked separately, since each updates on its own.
        assertTrue("the page drops it", waitFor { playlists.adapter.playlists.none { it.name == "Road mix" } })
    }

    /**
     * Whatever fragment currently fills the main screen's content holder, or null before one is
     * added.
     */
    private fun page(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_holder)

    /** The main screen on the drawer page [item], once [ready] holds for its fragment. */
    private fun <T : Fragment> drawerPage(item: Int, type: Class<T>, ready: (T) -> Boolean): Pair<MainActivity, T> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The drawer action is only sent once a first page exists.
        waitFor { page(main) != null }
        main.binding!!.navView.menu.performIdentifierAction(item, 0)
        // Waits until the holder shows the requested type and the caller's readiness test passes
        // on it.
        assertTrue("${type.simpleName} ready", waitFor { type.isInstance(page(main)) && ready(type.cast(page(main))!!) })
        return main to type.cast(page(main))!!
    }

    /**
     * Opens a playlist row's menu sheet, which its playButton opens, after binding the row.
     */
    private fun openPlaylistMenu(playlists: PlaylistFragment, name: String) {
        val position = playlists.adapter.playlists.indexOfFirst { it.name == name }
        assertTrue("$name in ${playlists.adapter.playlists.map { it.name }}", position >= 0)
        row(playlists.recyclerView!!, position)
        (playlists.recyclerView!!.findViewHolderForAdapterPosition(position)
            as app.adapter.PlaylistAdapter.PlaylistViewHolder).playButton.performClick()
    }

    /** Files the player can open, so that none is skipped as missing while a test looks at the queue. */
    private fun playableFiles() {
        TestLibrary.registerMediaStoreFiles()
        // One 60-second WAV per song id in the app's files folder.
        for (id in listOf("11", "12", "13")) TestLibrary.writeWav(File(app.filesDir, "$id.wav"), seconds = 60)
    }

    /**
     * Returns the first column of every result row as strings, in query order.
     */
    private fun column(sql: String, vararg args: String): List<String> = AppDatabase.SqlHelpers.instance.readableDatabase
        .rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun theSongMenuRenamesAddsToAPlaylistAndPlaysNext() {
        val activity = openAlbum("Alpha")
        val fragment = songsFragment(activity)
        val alpha = fragment.adapter.tracks.indexOfFirst { it.title == "Alpha song" }

        openSongMenu(fragment, alpha)
        clickSheetItem(R.id.action_rename)
        val rename = fragment.childFragmentManager.findFragmentByTag("RenameFragment") as RenameDialogFragment
        waitFor { rename.binding != null }
        // The dialog starts from the stored file name, 12.mp3 for Alpha song.
        assertEquals("12.mp3", rename.binding!!.input.text.toString())
        rename.binding!!.input.setText("Renamed.mp3")
        rename.binding!!.secondButton.performClick()
        // Polled until my_songs holds the new file name for file id 12.
        assertTrue("renamed", waitFor { column("SELECT file_name FROM my_songs WHERE file_id = ?", "12") == listOf("Renamed.mp3") })

        // The new id is compared as a string against playlist_id below.
        val playlistId = PlaylistController.createForm("Mix", "").toString()
        openSongMenu(fragment, alpha)
        clickSheetItem(R.id.action_add_to_playlist)
        val select = fragment.childFragmentManager.findFragmentByTag("SelectPlaylistFragment") as SelectPlaylistDialog
        assertTrue("the picker lists Mix", waitFor { select.binding != null && select.adapter.items.any { it.name == "Mix" } })
        // Tapping Mix in the picker adds the song at once, with no further confirmation.
        row(select.binding!!.list, select.adapter.items.indexOfFirst { it.name == "Mix" }).performClick()
        assertTrue("added", waitFor { column("SELECT song_id FROM playlist_songs WHERE playlist_id = ?", playlistId) == listOf("12") })

        activity.viewBinding.playButton.performClick()
        // The album's play button queues its two songs.
        assertTrue("album playing", waitFor { MusicPlayer.queue.postedQueue.size == 2 })
        val first = fragment.adapter.tracks[0].title
        openSongMenu(fragment, alpha)
        clickSheetItem(R.id.action_play_song_next)
        assertTrue("queued next: ${MusicPlayer.queue.postedQueue.map { it.title }}",
            waitFor { MusicPlayer.queue.postedQueue.map { it.title } == listOf(first, "Alpha song", fragment.adapter.tracks[1].title) })

        // The selection bar: a long press selects a row, and its play next puts the selection after the current song.
        val other = 1 - alpha
        val position = other + if (fragment.adapter.showHeader) 1 else 0
        assertTrue(row(fragment.recyclerView!!, position).performLongClick())
        val bar = fragment.actionModeHelper!!.actionMode!!
        // The bar's title counts the selected rows.
        assertEquals("1", bar.title)
        fragment.actionModeHelper!!.onActionItemClicked(bar, bar.menu.findItem(R.id.play_next))
        val title = fragment.adapter.tracks[other].title
        assertTrue("selection queued next: ${MusicPlayer.queue.postedQueue.map { it.title }}",
            waitFor { MusicPlayer.queue.postedQueue.map { it.title }.take(2) == listOf(first, title) })

        // With repeat all on the last song there is no song after it, so play next appends the selection.
        val queued = MusicPlayer.queue.postedQueue.map { it.title }
        // Repeat all with the last queue index current: for a four-entry queue, seekTo(3) leaves
        // no later song.
        MusicPlayer.exoPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
        MusicPlayer.seekTo(queued.size - 1, 0)
        assertTrue(row(fragment.recyclerView!!, position).performLongClick())
        val again = fragment.actionModeHelper!!.actionMode!!
        fragment.actionModeHelper!!.onActionItemClicked(again, again.menu.findItem(R.id.play_next))
        // The queue is the earlier one with the selected title added at the end.
        assertTrue("selection appended: ${MusicPlayer.queue.postedQueue.map { it.title }}",
            waitFor { MusicPlayer.queue.postedQueue.map { it.title } == queued + title })
    }

    @Test
    fun aBlacklistedSongComesBackWhenRemovedFromTheBlacklist() {
        val fragment = songsFragment(openAlbum("Alpha"))
        openSongMenu(fragment, fragment.adapter.tracks.indexOfFirst { it.title == "Alpha song" })
        clickSheetItem(R.id.action_blacklist)
        // Blacklisting removes the song from every track query, checked through the repository,
        // not the screen.
        assertTrue("blacklisted", waitFor { runBlocking { SongRepository.getTracks(app, null, null, null, null) }.none { it.title == "Alpha song" } })

        val blacklist = Robolectric.buildActivity(BlacklistActivity::class.java).setup().get()
        // The blacklist's song list is a child of a top-level fragment, so one level of child
        // managers is searched.
        assertTrue("the blacklist lists it", waitFor { blacklist.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .any { it is BlacklistSongsFragment && it.adapter.tracks.map { t -> t.title } == listOf("Alpha song") } })
        val songs = blacklist.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is BlacklistSongsFragment } as BlacklistSongsFragment
        openSongMenu(songs, 0)
        clickSheetItem(R.id.action_delete_from_blacklist)
        // Removing it from the blacklist returns it to the library's tracks.
        assertTrue("back in the library", waitFor { runBlocking { SongRepository.getTracks(app, null, null, null, null) }.any { it.title == "Alpha song" } })
    }

    /** The stored order of playlist [id]: title:song_order, by song_order. */
    private fun storedOrder(id: Int) = column("SELECT s.title || ':' || p.song_order FROM playlist_songs p JOIN my_songs s" +
        " ON s.file_id = p.song_id WHERE p.playlist_id = ? ORDER BY p.song_order", id.toString())

    @Test
    fun aPlaylistKeepsItsOrderThroughADragAndARemove() {
        // The id is an Int here, as AddToPlaylistTask and storedOrder take it.
        val id = PlaylistController.createForm("Mix", "").toInt()
        val songs = TestLibrary.songs(app)
        // Added in this order, the songs get song_order 1, 2 and 3: Beta, Alpha, Gamma.
        runBlocking { AddToPlaylistTask(ArrayList(listOf("Beta song", "Alpha song", "Gamma song").map(songs::getValue)), id).run() }
        assertEquals(listOf("Beta song:1", "Alpha song:2", "Gamma song:3"), storedOrder(id))
        val (main, playlists) = drawerPage(R.id.nav_playlists, PlaylistFragment::class.java) { it.adapter.playlists.any { p -> p.name == "Mix" } }
        row(playlists.recyclerView!!, playlists.adapter.playlists.indexOfFirst { it.name == "Mix" }).performClick()
        var started: Intent? = null
        // Each round reads one started intent; the loop ends on the playlist screen's.
        waitFor { started = shadowOf(main).nextStartedActivity; started?.component?.className == PlaylistSongActivity::class.java.name }
        val screen = Robolectric.buildActivity(PlaylistSongActivity::class.java, started).setup().get()
        fun list() = screen.supportFragmentManager.findFragmentById(R.id.contentFrameLayout) as? PlaylistSongsFragment
        assertTrue("the playlist lists", waitFor { list()?.adapter?.tracks?.size == 3 })
        val fragment = list()!!
        val rows = fragment.recyclerView!!
        // Beta's handle dragged down, up and down again: ItemTouchHelper reports each row passed as a move.
        val header = if (fragment.adapter.showHeader) 1 else 0
        val beta = rows.let { row(it, header); it.findViewHolderForAdapterPosition(header)!! }
        val drag = fragment.MoveCallback()
        // Beta's holder moves 0 to 1, 2, 1, 0, 1, 2, 1, 0, 1 and ends at 2, so Alpha, Gamma, Beta;
        // targets are looked up each step by position.
        for (to in listOf(1, 2, 1, 0, 1, 2, 1, 0, 1, 2))
            drag.onMove(rows, beta, rows.findViewHolderForAdapterPosition(header + to)!!)
        // The stored orders are renumbered to follow the dragged order.
        assertTrue("moved: ${storedOrder(id)}", waitFor { storedOrder(id) == listOf("Alpha song:1", "Gamma song:2", "Beta song:3") })
        assertEquals(listOf("Alpha song", "Gamma song", "Beta song"), fragment.adapter.tracks.map { it.title })

        // After the drag, index 1 is Gamma song.
        openSongMenu(fragment, 1)
        clickSheetItem(R.id.action_remove_from_playlist)
        // Removing Gamma renumbers the rest without gaps: Beta moves from 3 to 2.
        assertTrue("removed: ${storedOrder(id)}", waitFor { storedOrder(id) == listOf("Alpha song:1", "Beta song:2") })
        assertTrue("the list reloads", waitFor { fragment.adapter.tracks.map { it.title } == listOf("Alpha song", "Beta song") })

        // The selection bar's remove, once answered yes, leaves only the songs not selected.
        assertTrue(row(rows, header + 1).performLongClick())
        val bar = fragment.actionModeHelper!!.actionMode!!
        // header + 1 is Beta song, so after the yes only Alpha song is left.
        fragment.actionModeHelper!!.onActionItemClicked(bar, bar.menu.findItem(R.id.remove_from_playlist))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue("the bar's remove reloads", waitFor { fragment.adapter.tracks.map { it.title } == listOf("Alpha song") })
    }

    @Test
    fun aFolderRowPlaysItsSongsInTheOrderItsScreenLists() {
        playableFiles()
        // The local library page lists folders first, here only music.
        val (main, folders) = drawerPage(R.id.nav_library_local, FolderViewFragment::class.java) { it.folderAdapter.tracks.isNotEmpty() }
        assertEquals(listOf("music"), folders.folderAdapter.tracks.map { it.name })
        (folders.recyclerView!!.let { row(it, 0); it.findViewHolderForAdapterPosition(0) } as app.adapter.TrackListAdapter.TrackViewHolder)
            .menuButton.performClick()
        clickSheetItem(R.id.menu_item_play)
        // Playing the folder queues all three songs in it.
        assertTrue("playing", waitFor { MusicPlayer.queue.postedQueue.size == 3 })

        // A plain tap on the folder row opens its song screen, unlike the menu's play.
        row(folders.recyclerView!!, 0).performClick()
        var started: Intent? = null
        waitFor { started = shadowOf(main).nextStartedActivity; started?.component?.className == FolderSongsActivity::class.java.name }
        val screen = Robolectric.buildActivity(FolderSongsActivity::class.java, started).setup().get()
        fun list() = screen.supportFragmentManager.findFragmentById(R.id.content_frame) as? FolderViewFragment
        assertTrue("the folder lists", waitFor { list()?.adapter?.tracks?.size == 3 })
        // The queue matches the screen's list entry for entry, order included.
        assertEquals(list()!!.adapter.tracks, MusicPlayer.queue.postedQueue)
    }

    @Test
    fun aPlaylistCoverPhotoIsPickedAndRemoved() {
        PlaylistController.createForm("Mix", "")
        val png = File(app.filesDir, "cover.png")
        // A 4 by 4 PNG written with the JVM's ImageIO stands as the picked image.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
        val (main, playlists) = drawerPage(R.id.nav_playlists, PlaylistFragment::class.java) { it.adapter.playlists.any { p -> p.name == "Mix" } }
        fun mix() = playlists.adapter.playlists.first { it.name == "Mix" }
        assertFalse(mix().hasCustomThumbnail)

        // a pro feature: the premium prompt for an unpaid user, the picker once pro is bought
        openPlaylistMenu(playlists, "Mix")
        clickSheetItem(R.id.menu_set_photo)
        // Without pro, the sheet's set-photo item shows the premium message instead of the picker.
        assertEquals(app.getString(R.string.premium_feature_message),
            ShadowDialog.getLatestDialog()!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        TestLibrary.buyPro(app)
        openPlaylistMenu(playlists, "Mix")
        clickSheetItem(R.id.menu_set_photo)
        // Results are drained until the GET_CONTENT request, as other requests may come first.
        val pick = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        // Answers the picker with the PNG's file URI, as a gallery would.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertTrue("cover shown", waitFor { mix().hasCustomThumbnail })
        // The cover is stored under a file named by the playlist's name.
        val cover = AppUtil.getPlaylistArtFile("Mix")
        assertTrue("cover saved", cover.length() > 0)

        openPlaylistMenu(playlists, "Mix")
        clickSheetItem(R.id.menu_remove)
        assertTrue("cover gone", waitFor { !mix().hasCustomThumbnail })
        // Removing the cover deletes its file as well as clearing the flag.
        assertFalse(cover.exists())
    }

    @Test
    fun theSongMenuSharesAndDeletesAWritableSong() {
        playableFiles()
        val activity = openAlbum("Alpha")
        val fragment = songsFragment(activity)
        val alpha = fragment.adapter.tracks.indexOfFirst { it.title == "Alpha song" }
        openSongMenu(fragment, alpha)
        clickSheetItem(R.id.action_share_media)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share intent streams the song's own file URI.
        assertEquals(fragment.adapter.tracks[alpha].fileUri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        openSongMenu(fragment, alpha)
        clickSheetItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting removes the song's row from my_songs.
        assertTrue("deleted", waitFor { column("SELECT title FROM my_songs WHERE file_id = ?", "12").isEmpty() })
        // The fragment is looked up afresh each round, reading the content frame's current one.
        assertTrue("the list drops it", waitFor { songsFragment(activity).adapter.tracks.none { it.title == "Alpha song" } })
        assertEquals(app.getString(R.string.msg_song_deleted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Any loading dialog shown for the deletion must be closed again.
        assertTrue("no loading dialog", ShadowDialog.getShownDialogs().none { it is ui.widget.FullScreenDialog && it.isShowing })
    }

    @Test
    fun aFolderBlacklistedWithTheBoxUntickedHidesItsSongs() {
        val (_, folders) = drawerPage(R.id.nav_library_local, FolderViewFragment::class.java) { it.folderAdapter.tracks.isNotEmpty() }
        (folders.recyclerView!!.let { row(it, 0); it.findViewHolderForAdapterPosition(0) } as app.adapter.TrackListAdapter.TrackViewHolder)
            .menuButton.performClick()
        // The folder's delete item asks first; the default answer's box state is used as shown.
        clickSheetItem(R.id.menu_item_delete_from_device)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Every song lies in that one folder, so none is left in the library's tracks.
        assertTrue("hidden", waitFor { runBlocking { SongRepository.getTracks(app, null, null, null, null) }.isEmpty() })
    }

    @Test
    fun thePlaylistsPageSortsByNumberOfSongsAndByName() {
        // Abc gets two songs and Zed none, so the two sort orders differ.
        val abc = PlaylistController.createForm("Abc", "").toInt()
        PlaylistController.createForm("Zed", "")
        val songs = TestLibrary.songs(app)
        runBlocking { AddToPlaylistTask(ArrayList(listOf("Beta song", "Alpha song").map(songs::getValue)), abc).run() }
        val (main, playlists) = drawerPage(R.id.nav_playlists, PlaylistFragment::class.java) { it.adapter.playlists.any { p -> p.name == "Zed" } }
        // Only the two test playlists are compared, leaving out any others the page shows.
        fun order() = playlists.adapter.playlists.map { it.name }.filter { it == "Abc" || it == "Zed" }
        val menu = main.binding!!.appBarMain.toolbar.menu
        // This item sorts by number of songs, as the expected order shows: Zed with none before
        // Abc with two.
        menu.performIdentifierAction(R.id.menu_sort_date, 0)
        assertTrue("by number of songs: ${order()}", waitFor { order() == listOf("Zed", "Abc") })
        // By name the order flips back to Abc then Zed.
        menu.performIdentifierAction(R.id.menu_sort_name, 0)
        assertTrue("by name: ${order()}", waitFor { order() == listOf("Abc", "Zed") })
    }
}
