/*
 * Robolectric tests that fill the app's database with songs, launch MainActivity and check its
 * pages, library tabs, toolbar menu and player sheet. Before each test, fillLibrary grants audio
 * read access, starts the music service through TestLibrary, writes one folder and five songs, and
 * sets both start-page preferences to 0. After each test, resetSingletons hands teardown to
 * TestLibrary.reset. launch sets the activity up and then drives the main looper with waitFor
 * until the fragment holder has a page. The tab helpers read adapters directly, and only after
 * waitFor has given their loading time to finish.
 */
package com.garrilin.ui.screens.main

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.artist.ArtistsFragment
import app.bookmarks.BookmarkListFragment
import app.db.AppDatabase
import app.folder.FolderViewFragment
import app.model.AudioTag
import app.model.Bookmark
import app.playlist.ui.PlaylistFragment
import app.repository.SongRepository
import app.ui.album.AlbumsFragment
import app.ui.genre.SortableSongsFragment
import app.ui.listeners.LibraryFragment
import app.ui.songs2.FavoritesFragment
import app.ui.songs2.SongListFragment
import app.util.SettingsStore
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.views.MyMediaRouteActionProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.time.Duration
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testutil.TestLibrary

/**
 * MainActivity as the launcher starts it: the saved start page, the drawer's page choice, and the
 * library tabs listing what the database holds.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Set in fillLibrary before each test; the cast button test reads a string resource through
     * it.
     */
    private lateinit var app: MainApplication

    @Before
    fun fillLibrary() {
        // The cast only works if the manifest's application class is MainApplication.
        app = RuntimeEnvironment.getApplication() as MainApplication
        // Granted before the service and the activity start, so every launch finds audio read
        // access already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.startMusicService(app)
        // The same database instance that the activity's pages later read from.
        val db = AppDatabase.SqlHelpers.instance
        // Written before any song, under the same "local" source that the four visible songs use.
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FolderItem("1", "/music", "music", null, null, "root", true, false), "local")
        // Track numbers differ from title order on purpose. By title the songs run Alpha, Beta,
        // Delta, Gamma; by track (1 to 4) they run Beta, Alpha, Gamma, Delta.
        song("11", "Beta song", "Alpha", "Ann", "Rock", "1")
        // Album Alpha gets two songs, so the albums tab shows a count of 2 for it.
        song("12", "Alpha song", "Alpha", "Ann", "Rock", "2")
        song("13", "Gamma song", "Beta", "Bob", "Jazz", "3")
        song("14", "Delta song", "Gamma", "Bob", "Rock", "4")
        // webdav is not signed in: its song stays out of every list.
        song("w1", "Remote song", "Remote", "Cy", "Pop", "5", "com.garrilin.ext.webdav")
        // Both indexes set to 0, so a launch opens the library on its first tab unless a test
        // saves another page.
        prefs().putInt("start_page_library", 0).putInt("library_start_page_index", 0).commit()
    }

    @After
    fun resetSingletons() {
        TestLibrary.reset()
    }

    /**
     * Callers finish with commit(), which writes at once, so a launch that follows reads the new
     * value.
     */
    private fun prefs() = SettingsStore.preferences!!.edit()

    /**
     * Each song becomes a 10-byte file /music/<id>.mp3 whose tag repeats the artist in two slots,
     * under sourceId, which defaults to "local".
     */
    private fun song(id: String, title: String, album: String, artist: String, genre: String, track: String,
                     sourceId: String = "local") {
        val db = AppDatabase.SqlHelpers.instance
        // The second artist slot also gets the artist, so album and artist groupings use the same
        // name.
        val tag = AudioTag(title, artist, album, artist, track, "1000", "2020", genre, null)
        AppDatabase.applyItem(db, db.writableDatabase,
            DriveItem.FileItem(id, "/music/$id.mp3", "$id.mp3", null, null, "1", 10, true, 0, 0, false, tag, false), sourceId)
    }

    /** Runs the main looper (the activity posts its page switches 100 ms ahead) until [done], at most 5 s. */
    private fun waitFor(done: () -> Boolean) {
        // The deadline is wall-clock time, while idleFor advances Robolectric's looper clock by 50
        // ms on each round. A page switch posted 100 ms ahead therefore runs within two rounds.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Timing out returns without failing; the assertion that follows the wait reports the
            // failure.
            if (done() || System.currentTimeMillis() > end) return
            // The real sleep gives background loaders time to post their results to the main
            // looper.
            Thread.sleep(10)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, and then the wait lets
     * the delayed page switch land.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { waitFor { page(it.get()) != null } }

    private fun page(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_holder)

    /**
     * Throws ClassCastException when the start page is not the library.
     */
    private fun library(activity: MainActivity) = page(activity) as LibraryFragment

    /** The titles the songs tab's RecyclerView shows, once its adapter has filled. */
    private fun songTitles(activity: MainActivity): List<String> {
        // Index 0 matches "Songs", the first entry in the adapter's titles.
        val songs = library(activity).adapter!!.fragments[0] as SongListFragment
        waitFor { songs.adapter.tracks.isNotEmpty() }
        // Checks that the list shows this adapter directly, unlike the albums list, which is
        // wrapped by the ad placer.
        assertTrue(songs.recyclerView!!.adapter === songs.adapter)
        return songs.adapter.tracks.map { it.title }
    }

    @Test
    fun startPageLibraryListsTheSongsInTheDatabase() {
        val activity = launch().get()
        // The order fixes the indexes used below: 1 Albums, 2 Artists, 3 Genres, 4 Bookmarks.
        assertEquals(listOf("Songs", "Albums", "Artists", "Genres", "Bookmarks"), library(activity).adapter!!.titles)
        // Four titles sorted by title; "Remote song" from the unsigned webdav source is absent.
        assertEquals(listOf("Alpha song", "Beta song", "Delta song", "Gamma song"), songTitles(activity))
        assertEquals(R.id.nav_home, activity.binding!!.navView.checkedItem!!.itemId)
    }

    @Test
    fun aDrawerPageIsSavedAndOpenedAtTheNextStart() {
        // linkedMapOf keeps the insertion order, so nav_home is tried last.
        val pages = linkedMapOf<Int, Class<*>>(
            R.id.nav_playlists to PlaylistFragment::class.java,
            R.id.nav_library_local to FolderViewFragment::class.java,
            R.id.nav_library to FavoritesFragment::class.java,
            R.id.nav_home to LibraryFragment::class.java)
        for ((item, fragment) in pages) {
            val first = launch()
            // Fires the drawer item the same way a tap on it would.
            first.get().binding!!.navView.menu.performIdentifierAction(item, 0)
            waitFor { fragment.isInstance(page(first.get())) }
            assertTrue(fragment.isInstance(page(first.get())))
            // The first activity is torn down before the next launch, so the second start can only
            // know the page through what was saved.
            first.pause().stop().destroy()

            val next = launch().get()
            // On failure, the message shows the page found next to the expected class.
            assertTrue("${page(next)} for $fragment", fragment.isInstance(page(next)))
            assertEquals(item, next.binding!!.navView.checkedItem!!.itemId)
        }
    }

    @Test
    fun aSortChangeReordersTheSongsList() {
        val activity = launch().get()
        assertEquals(listOf("Alpha song", "Beta song", "Delta song", "Gamma song"), songTitles(activity))

        shadowOf(activity).clickMenuItem(R.id.sort_reverse)
        // songTitles waits for a non-empty list itself; this outer wait then polls until the
        // reversed order shows up.
        waitFor { songTitles(activity).first() == "Gamma song" }
        assertEquals(listOf("Gamma song", "Delta song", "Beta song", "Alpha song"), songTitles(activity))

        // Code 12 sorts by track number; the reverse order stays chosen.
        shadowOf(activity).clickMenuItem(R.id.sort_title)
        // Reversed track order is 4, 3, 2, 1, which gives Delta, Gamma, Alpha, Beta.
        waitFor { songTitles(activity).first() == "Delta song" }
        assertEquals(listOf("Delta song", "Gamma song", "Alpha song", "Beta song"), songTitles(activity))
    }

    @Test
    fun albumsArtistsAndGenresTabsGroupTheSongs() {
        val activity = launch().get()
        val library = library(activity)
        // setCurrentItem(..., false) jumps without a smooth scroll, so no animation has to run
        // out.
        val pager = library.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)!!

        pager.setCurrentItem(1, false)
        val albums = library.adapter!!.fragments[1] as AlbumsFragment
        waitFor { albums.albumAdapter.albums.isNotEmpty() }
        // Counts come from the four local songs: Alpha 11 and 12, Beta 13, Gamma 14.
        assertEquals(mapOf("Alpha" to 2, "Beta" to 1, "Gamma" to 1),
            albums.albumAdapter.albums.associate { it.albumName to it.songCount })
        // An unpaid user's albums go through the ad placer, which places no ad here.
        assertTrue(albums.recyclerView!!.adapter is MaxRecyclerAdapter)
        // Three rows for three albums, so the placer added no ad row.
        assertEquals(3, albums.recyclerView!!.adapter!!.itemCount)
        // An album without artwork shows the default art that MyAppGlideModule gives every load.
        val list = albums.recyclerView!!
        // Measured and laid out by hand because findViewHolderForAdapterPosition returns null for
        // any row that has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val art = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.album_artwork)!!
        // The image load finishes asynchronously, so the wait lasts until a drawable is set.
        waitFor { art.drawable != null }
        assertEquals(R.drawable.image_default_art_dark, shadowOf(art.drawable).createdFromResId)

        pager.setCurrentItem(2, false)
        val artists = library.adapter!!.fragments[2] as ArtistsFragment
        waitFor { artists.artistAdapter.artists.isNotEmpty() }
        // Compared as a set, so the artists' order does not matter.
        assertEquals(setOf("Ann", "Bob"), artists.artistAdapter.artists.map { it.artistName }.toSet())

        pager.setCurrentItem(3, false)
        val genres = library.adapter!!.fragments[3] as SortableSongsFragment
        waitFor { genres.adapter.genres.isNotEmpty() }
        // Rock holds songs 11, 12 and 14, Jazz holds 13; the Pop song from webdav is left out.
        assertEquals(mapOf("Jazz" to 1, "Rock" to 3), genres.adapter.genres.associate { it.name to it.numSongs })
        // Allows rows beyond the two genres.
        assertTrue(genres.recyclerView!!.adapter!!.itemCount >= 2)
    }

    @Test
    fun theBookmarksTabListsTheBookmarks() {
        // Inserted before launch; runBlocking returns only once the insert is done.
        runBlocking { SongRepository.insertBookmark(Bookmark(0, "11", "local", "Beta song", "Chorus", 3000, 5000)) }
        val library = library(launch().get())
        library.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)!!.setCurrentItem(4, false)
        val bookmarks = library.adapter!!.fragments[4] as BookmarkListFragment
        // A safe call, because the list view may not exist yet when the first polls run.
        waitFor { bookmarks.recyclerView?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, bookmarks.recyclerView!!.visibility)
        assertEquals(1, bookmarks.recyclerView!!.adapter!!.itemCount)
    }

    @Test
    fun castButtonTakesTheThemedRouteDialogsAndAsksAnUnpaidUserToUpgrade() {
        // Saved before launch, so the activity and its route dialogs start with theme 2.
        prefs().putInt("app_theme", 2).commit()
        val activity = launch().get()
        val item = activity.binding!!.appBarMain.toolbar.menu.findItem(R.id.media_route_menu_item)
        val factory = (MenuItemCompat.getActionProvider(item) as MyMediaRouteActionProvider).dialogFactory
        assertTrue(factory.onCreateChooserDialogFragment() is MyMediaRouteActionProvider.ChooserDialogFragment)
        assertTrue(factory.onCreateControllerDialogFragment() is MyMediaRouteActionProvider.ControllerDialogFragment)
        // an unpaid user's tap shows the premium prompt instead of the route dialog
        item.actionView!!.performClick()
        // Runs the click's posted work so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.premium_feature_message),
            ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theBottomNavigationGetsItsOwnHeightBackWhenThePlayerCollapses() {
        val activity = launch().get()
        val nav = activity.findViewById<View>(R.id.bottom_navigation)!!
        // The height is read before the player sheet shows and is compared again after the
        // collapse.
        val height = nav.height
        // the player sheet shows, as with a queue, and is opened and closed again with back
        activity.findViewById<View>(R.id.now_playing_holder)!!.visibility = View.VISIBLE
        val sheet = activity.bottomSheetBehavior!!
        // The sheet needs a laid-out height before an expand can take effect.
        waitFor { activity.findViewById<View>(R.id.now_playing_holder)!!.height > 0 }
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        // While the sheet is expanded, the bottom navigation is collapsed to 0.
        waitFor { sheet.state == BottomSheetBehavior.STATE_EXPANDED && nav.height == 0 }
        assertEquals(0, nav.height)
        activity.onBackPressed()
        waitFor { sheet.state == BottomSheetBehavior.STATE_COLLAPSED && nav.height == height }
        assertEquals(height, nav.height)
    }

    @Test
    fun theGridItemSwitchesTheAlbumsPageToAGrid() {
        // Forces the list layout, so the later switch to a grid can be seen.
        prefs().putBoolean("albums_in_grid", false).commit()
        val activity = launch().get()
        val library = library(activity)
        library.view!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)!!.setCurrentItem(1, false)
        val albums = library.adapter!!.fragments[1] as AlbumsFragment
        val menu = activity.binding!!.appBarMain.toolbar.menu
        // Also waits for the albums sort item, a sign that the toolbar menu holds the albums
        // page's items before menu_action fires.
        waitFor { albums.albumAdapter.albums.isNotEmpty() && menu.findItem(R.id.action_sort_album) != null }
        assertFalse(albums.recyclerView!!.layoutManager is GridLayoutManager)
        menu.performIdentifierAction(R.id.menu_action, 0)
        // No wait here: the layout manager has already changed by the time performIdentifierAction
        // returns.
        assertTrue(albums.recyclerView!!.layoutManager is GridLayoutManager)
    }
}
