/*
 * Robolectric tests that open SearchActivity the way DialogActions.openSearch does, then type
 * queries and toggle chips. open lets a plain FragmentActivity call openSearch, and replays the
 * intent it started into a new SearchActivity. results snapshots the songs value of the view
 * model, runs an action, waits until the value object changes, and returns the adapter's titles
 * sorted. The three songs are chosen so each query tells the fields apart. "rock" hits a title and
 * a genre, and "bob" hits an artist and a title.
 */
package com.garrilin.ui.screens.search

import android.Manifest
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import app.repository.getAlbums
import app.util.DialogActions
import com.garrilin.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.TestLibrary

/** SearchActivity as DialogActions.openSearch opens it: the typed query, the mode chips and a preset filter chip. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fillLibrary() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.startMusicService(app)
        // Matches "rock" by both its title and its genre.
        TestLibrary.song("1", "Rock anthem", album = "Loud", artist = "Ann", genre = "Rock")
        TestLibrary.song("2", "Quiet song", album = "Soft", artist = "Bob", genre = "Jazz")
        // Has "bob" in its title but Ann as its artist, so an artist-only search drops it.
        TestLibrary.song("3", "Bob rocks", album = "Soft", artist = "Ann", genre = "Pop")
    }

    @After
    fun reset() = TestLibrary.reset()

    private fun open(album: String? = null): SearchActivity {
        // The album name is resolved to the album object; single() throws unless exactly one album
        // has that name.
        val filter = album?.let { name -> runBlocking { getAlbums(app, null) }.single { it.albumName == name } }
        val launcher = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DialogActions.openSearch(launcher, album = filter)
        // nextStartedActivity is the intent openSearch fired from the launcher.
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    }

    /** The titles the list shows once [action] has brought a new result. */
    private fun SearchActivity.results(action: () -> Unit): List<String> {
        val state = supportFragmentManager.findFragmentById(R.id.contentFrameLayout) as SearchState
        // The comparison is by identity, so any newly posted value ends the wait, even one with
        // equal contents.
        val before = state.songsViewModel.songs.value
        action()
        TestLibrary.waitFor("a search result") { state.songsViewModel.songs.value !== before }
        // Sorted, so the assertions do not depend on the order of the results.
        return state.adapter.tracks.map { it.title }.sorted()
    }

    /** Types [query] in the toolbar's search field. */
    private fun SearchActivity.search(query: String) = results {
        val menu = viewBinding.toolbar.menu
        (0 until menu.size()).firstNotNullOf { menu.getItem(it).actionView as? SearchView }.setQuery(query, false)
    }

    @Test
    fun aQueryMatchesEveryFieldOrTheChosenChipsField() {
        val activity = open()
        assertEquals(listOf("Bob rocks", "Rock anthem"), activity.search("rock"))
        assertEquals(listOf("Bob rocks", "Quiet song"), activity.search("bob"))
        val artistChip = activity.viewBinding.chipFavorites
        // With "bob" still typed, only Quiet song has Bob as its artist.
        assertEquals(listOf("Quiet song"), activity.results { artistChip.isChecked = true })
        assertEquals(listOf("Bob rocks", "Quiet song"), activity.results { artistChip.isChecked = false })
        // An empty query gives an empty list, not every song.
        assertEquals(emptyList<String>(), activity.search(""))
    }

    @Test
    fun anAlbumFilterChipKeepsTheSearchToItsAlbumUntilItIsRemoved() {
        val activity = open(album = "Soft")
        // The preset album chip is taken to be the last child of the chip group.
        val albumChip = activity.viewBinding.chipGroup.getChildAt(activity.viewBinding.chipGroup.childCount - 1)
        assertEquals("Soft", (albumChip as com.google.android.material.chip.Chip).text)
        // Rock anthem lies in album Loud, so the Soft filter keeps only Bob rocks.
        assertEquals(listOf("Bob rocks"), activity.search("rock"))
        // Clicking the chip removes the filter, and Rock anthem returns.
        assertEquals(listOf("Bob rocks", "Rock anthem"), activity.results { albumChip.performClick() })
    }
}
