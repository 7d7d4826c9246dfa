/*
 * Drives the now-playing screens against the real player that MusicService runs. Setup grants
 * audio read access, registers three songs each backed by an 8-second WAV, and starts the service.
 * Once its ExoPlayer exists, setup plays the three as a queue, so each test starts with Song 1
 * playing in a queue of 3. Tests open the screens inside activities, act on views with clicks or
 * callback calls followed by a main-looper idle, and then check MusicPlayer's posted queue and the
 * player's state. Teardown destroys the service and resets TestLibrary's shared state.
 */
package app.ui.nowplaying

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.bookmarks.BookmarkSheetFragment
import app.db.AppDatabase
import app.dialogs.PlaybackSpeedFragment
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.ui.songs2.QueueFragment as QueueScreen
import app.util.SettingsStore
import com.garrilin.R
import com.garrilin.player.MusicService
import com.garrilin.ui.screens.album.AlbumSongsActivity
import com.garrilin.ui.screens.main.MainActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import player.MusicPlayer
import testutil.TestLibrary

/**
 * The now-playing screens as a detail screen shows them, the style picker, the queue screen,
 * bookmarks and the playback speed sheet, each driving the player that MusicService runs.
 */
@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<MusicService>
    private lateinit var songs: List<Song>
    /**
     * A getter, so each read takes the service's current player; it throws if none has been set.
     */
    private val player get() = MusicPlayer.localPlayer!!

    @Before
    fun playQueue() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        for (i in 1..3) {
            TestLibrary.song("$i", "Song $i", track = "$i")
            TestLibrary.writeWav(File(app.filesDir, "$i.wav"), seconds = 8)
        }
        service = TestLibrary.startMusicService(app)
        // Sorting by title makes songs[0] "Song 1", which the queue, drag and bookmark asserts
        // depend on.
        songs = TestLibrary.songs(app).values.sortedBy { it.title }
        // playQueue needs the service's ExoPlayer, so this waits for it first.
        TestLibrary.waitFor("the service's player") { MusicPlayer.exoPlayer != null }
        MusicPlayer.playQueue(ArrayList(songs), 0)
        // Both conditions are awaited because playback can start before the posted queue holds all
        // three songs.
        TestLibrary.waitForPlayer("the queue to play") { player.isPlaying && MusicPlayer.queue.postedQueue.size == 3 }
    }

    @After
    fun stop() {
        service.destroy()
        TestLibrary.reset()
    }

    /** The now-playing screen that a detail screen shows for the saved style. */
    private fun openStyle(style: Int): BaseNowPlayingFragment {
        // commit writes synchronously, so the activity built next reads the new style.
        SettingsStore.preferences!!.edit().putInt("now_playing_style", style).commit()
        val activity = Robolectric.buildActivity(AlbumSongsActivity::class.java).setup().get()
        // The fragment is attached after setup returns, so this polls until it has a view.
        TestLibrary.waitFor("style $style to show") {
            (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? BaseNowPlayingFragment)?.view != null
        }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseNowPlayingFragment
    }

    /**
     * Idling after the click runs whatever the click posted before the caller asserts.
     */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachStyleOpensForItsSettingAndDrivesThePlayer() {
        // List index i is style i + 1, so index 2, QueueFragment, is style 3.
        val styles = listOf(NowPlayingFragment::class, PlayerSheetFragment::class, QueueFragment::class,
            CompactPlayerFragment::class, NowPlayingFragment2::class)
        for ((i, type) in styles.withIndex()) {
            val fragment = openStyle(i + 1)
            assertEquals(type, fragment::class)
            val card = fragment.requireViews().cardViews
            // Song 1 is playing on entry, so the pause button comes first.
            tap(card.pauseButton!!)
            assertTrue("style ${i + 1} pauses", !player.playWhenReady)
            tap(card.playButton)
            assertTrue("style ${i + 1} plays", player.playWhenReady)
            // A second press of the same play button must pause again, so it acts as a toggle.
            tap(card.playButton)
            assertTrue("style ${i + 1} pauses from play/pause", !player.playWhenReady)
            // Rewinding to item 0 means "next" lands on index 1 (Song 2) in each iteration, even
            // though the previous style had already skipped.
            player.seekTo(0, 0)
            tap(card.nextButton)
            assertEquals("style ${i + 1} skips", 1, player.currentMediaItemIndex)
            assertEquals("style ${i + 1} names the song", "Song 2", card.title.text.toString())
            if (fragment is NowPlayingFragment) {
                // This style's own queue list must hold all three queued songs.
                assertEquals(3, fragment.requireView().findViewById<RecyclerView>(R.id.queueRecyclerView)!!.adapter!!.itemCount)
            }
            if (fragment is NowPlayingFragment2) {
                // Its queue button (not the lyrics button) shows and hides the queue panel.
                val shown = fragment.isQueueVisible()
                tap(fragment.requireView().findViewById<View>(R.id.queueButton)!!)
                assertEquals(!shown, fragment.isQueueVisible())
            }
        }
    }

    @Test
    fun thePickerSavesTheTappedStyle() {
        // Starting from 5 lets the refused tap on style 2 be seen as no change.
        SettingsStore.preferences!!.edit().putInt("now_playing_style", 5).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The start page comes first; the picker replaces it.
        TestLibrary.waitFor("the start page") { main.supportFragmentManager.findFragmentById(R.id.fragment_holder) != null }
        val picker = NowPlayingStyleFragment()
        main.showFragmentInSheet(picker)
        TestLibrary.waitFor("the picker") { picker.view != null }
        val pager = picker.requireView().findViewById<ViewGroup>(R.id.viewPager)!!
        // The pager is laid out at a fixed 1080 by 1920 px so its pages exist as children that
        // page() can find.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        // The pager opened on style 5 (its second page), next to the pages of styles 1 and 2.
        fun page(id: Int) = (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { (shadowOf(it).onClickListener as StyleOptionClickListener).pageOption.id == id }
        // style 2 is pro-only: an unpaid user gets the premium prompt instead
        tap(page(2))
        assertEquals(app.getString(R.string.premium_feature_message),
            ShadowDialog.getLatestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the premium prompt the saved style stays 5.
        assertEquals(5, SettingsStore.preferences!!.getInt("now_playing_style", 0))
        tap(page(1))
        assertEquals(1, SettingsStore.preferences!!.getInt("now_playing_style", 0))
    }

    @Test
    fun theDrawersQueueScreenReordersAndRemovesSongsOfThePlayersQueue() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The start page comes first; the queue screen replaces it.
        TestLibrary.waitFor("the start page") { main.supportFragmentManager.findFragmentById(R.id.fragment_holder) != null }
        // The drawer's menu action is run directly, as a tap on that item would.
        main.binding!!.navView.menu.performIdentifierAction(R.id.menu_nav_flash_player, 0)
        TestLibrary.waitFor("the queue list") {
            (main.supportFragmentManager.findFragmentById(R.id.fragment_holder) as? QueueScreen)?.let { it.view != null && it.adapter.tracks.size == 3 } == true
        }
        val queue = main.supportFragmentManager.findFragmentById(R.id.fragment_holder) as QueueScreen
        val list = queue.recyclerView!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!
        // What ItemTouchHelper calls as the first row is dragged to the end and dropped.
        val drag = queue.QueueDragCallback()
        val first = row(0)
        // The same holder is passed both times; after the first move it sits at index 1 and then
        // crosses row 2.
        drag.onMove(list, first, row(1))
        drag.onMove(list, first, row(2))
        drag.clearView(list, first)
        // The drop posts the new order: 1,2,3 becomes 2,3,1.
        assertEquals(listOf("Song 2", "Song 3", "Song 1"), MusicPlayer.queue.postedQueue.map { it.title })
        // The player's own playlist is reordered too: Song 1's item now sits at index 2.
        assertEquals(songs[0], player.getMediaItemAt(2).localConfiguration!!.tag)
        // A swipe of the middle row removes song 3.
        drag.onSwiped(row(1), ItemTouchHelper.END)
        assertEquals(listOf("Song 2", "Song 1"), MusicPlayer.queue.postedQueue.map { it.title })
        // The removal reaches the player as well as the posted queue.
        assertEquals(2, player.mediaItemCount)
    }

    @Test
    fun theSongMenusSleepTimerStartsInAnAlbumScreen() {
        // Style 2 is PlayerSheetFragment, per the list in the first test.
        val fragment = openStyle(2)
        tap(fragment.requireViews().moreButton!!)
        TestLibrary.waitFor("the song menu") { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null }
        val menu = ShadowDialog.getLatestDialog()!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 1920)
        // The timer row is found by item id, not by position, so the test does not depend on the
        // menu's order.
        val timer = (menu.adapter as BottomSheetMenuDialog.MenuAdapter).menuItems.indexOfFirst { it.itemId == R.id.action_sleep_timer }
        tap(menu.findViewHolderForAdapterPosition(timer)!!.itemView)
        // the first duration, 5 minutes
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertNotNull(MusicPlayer.sleepTimer)
        // Cancelling stops the timer from outliving the test.
        MusicPlayer.sleepTimer!!.cancel()
    }

    @Test
    fun aBookmarkAddedAtAPositionPlaysFromThatPosition() {
        // Pausing keeps the position at the sought 3000 ms, so the bookmark stores exactly that
        // value.
        player.pause()
        player.seekTo(0, 3000)
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = openStyle(5) as NowPlayingFragment2
        // Style 5's bookmark button (backButton in its layout).
        tap(fragment.requireView().findViewById<View>(R.id.backButton)!!)
        val bookmarks = AppDatabase.SqlHelpers.instance.readableDatabase
        // The bookmark is saved asynchronously. File id '1' is Song 1's.
        TestLibrary.waitFor("the bookmark") {
            bookmarks.rawQuery("SELECT position FROM song_bookmarks WHERE file_id = '1'", null)
                .use { it.moveToFirst() && it.getLong(0) == 3000L }
        }
        // Moving to song 3 means the bookmark tap must switch tracks back to song 1.
        MusicPlayer.playSongAt(2)
        TestLibrary.waitFor("song 3") { player.currentMediaItemIndex == 2 }
        // The bookmark sheet of song 1 lists it; a tap on its row plays it.
        val sheet = BookmarkSheetFragment()
        // The sheet reads its song from the "song" argument.
        sheet.arguments = Bundle().apply { putParcelable("song", songs[0]) }
        sheet.show(fragment.childFragmentManager, "bookmarks")
        TestLibrary.waitFor("the bookmark row") { sheet.adapter.itemCount == 1 }
        val list = sheet.binding!!.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Where song 1 starts (the WAV plays on faster than the fake clock runs).
        var startedAt = -1L
        // Records the position at the instant song 1 becomes current, before playback advances it.
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                if (item?.localConfiguration?.tag == songs[0]) startedAt = player.currentPosition
            }
        })
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        TestLibrary.waitFor("song 1 to play from the bookmark") { startedAt != -1L && player.playWhenReady }
        // Song 1 must start at the bookmarked 3000 ms, not at 0.
        assertEquals(3000L, startedAt)
    }

    @Test
    fun theSpeedSheetSetsThePlayersSpeed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sheet = PlaybackSpeedFragment()
        sheet.show(main.supportFragmentManager, "speed")
        shadowOf(Looper.getMainLooper()).idle()
        val views = sheet.binding!!
        // The sheet works in percent: 100 is normal speed.
        assertEquals("100", views.speedInput.text.toString())
        views.speedInput.setText("150")
        tap(views.submitButton)
        // 150 percent becomes a speed of 1.5.
        assertEquals(1.5f, player.playbackParameters.speed)
        assertEquals(150f, views.slider.value)
        tap(views.volumeUpButton)
        // This button adds 5 percent: 150 becomes 155, a speed of 1.55.
        assertEquals(1.55f, player.playbackParameters.speed, 0.001f)
        tap(views.volumeStepButton)
        tap(views.volumeStepButton)
        // Each step press takes off 5 percent: 155, then 150, then 145.
        assertEquals(1.45f, player.playbackParameters.speed, 0.001f)
        // A value out of 1-500 % falls back to normal speed, as does the reset button.
        views.speedInput.setText("700")
        tap(views.submitButton)
        assertEquals(1f, player.playbackParameters.speed)
        // A valid non-default speed is set first, so the reset is seen to change something.
        views.speedInput.setText("80")
        tap(views.submitButton)
        tap(views.volumeResetButton)
        assertEquals(1f, player.playbackParameters.speed)
        assertEquals("100", views.speedInput.text.toString())
    }
}
