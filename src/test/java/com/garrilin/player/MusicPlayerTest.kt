/*
 * Tests the MusicPlayer singleton and the running MusicService together on a library of three
 * one-second WAV songs named "Song 1" to "Song 3". Setup registers the songs and starts the
 * service, and each test drives the player through MusicPlayer's static calls. It reads results
 * from the player, the posted queue, the songs_queue table, the notification manager and recorded
 * broadcasts. The service controller is held in a field so a test can destroy the service and
 * start a new one. Teardown destroys the service and resets TestLibrary.
 */
package com.garrilin.player

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.view.View
import app.config.StoragePaths
import app.db.AppDatabase
import app.model.Genre
import app.model.Song
import app.repository.SongRepository
import app.util.AppUtil
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.widgets.SmallWidget
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import java.io.File
import okhttp3.Credentials
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import player.MusicPlayer
import testutil.SessionService
import testutil.SessionServiceController
import testutil.TestLibrary

/**
 * MusicPlayer and its queue as MusicService runs them: a list plays in order through ExoPlayer,
 * the transport moves through it, the queue outlives the service; the session's search, the
 * artwork provider and the widget refresh follow the library and the player; a song saved
 * offline lands in the download cache; the widget's buttons reach the player through the session.
 */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<MusicService>
    /**
     * The !! makes any access fail fast when no local player exists yet.
     */
    private val player get() = MusicPlayer.localPlayer!!
    /**
     * null while no song is current, so comparisons with a title simply fail.
     */
    private val current get() = MusicPlayer.currentSong?.title

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        for (i in 1..3) {
            // Each song's track number and duration (1000 ms) match the one-second WAV written for
            // it on the next line.
            TestLibrary.song("$i", "Song $i", track = "$i", duration = "1000")
            TestLibrary.writeWav(File(app.filesDir, "$i.wav"), seconds = 1)
        }
        controller = TestLibrary.startMusicService(app)
    }

    @After
    fun stop() {
        controller.destroy()
        TestLibrary.reset()
    }

    /**
     * Titles differ only in their digit, so sorting by title gives Song 1, 2, 3. The list index
     * then equals the song number minus one.
     */
    private fun library() = ArrayList(TestLibrary.songs(app).values.sortedBy { it.title })

    private fun playFromStart() {
        MusicPlayer.playQueue(library(), 0)
        // The wait checks both that playback started and that the first song is current, since
        // either can come before the other.
        TestLibrary.waitForPlayer("song 1 to play") { MusicPlayer.isPlaying() && current == "Song 1" }
    }

    @Test
    fun theRewindSettingPutsRewindInTheNotification() {
        playFromStart()
        MusicPlayer.pause()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val rewind = app.getString(com.google.android.exoplayer2.ui.R.string.exo_controls_rewind_description)
        // Reads the action titles of the notification posted under id 2, as an empty list while it
        // is absent.
        fun actions() = notifications.getNotification(2)?.actions.orEmpty().map { it.title.toString() }
        // The rewind check only means something once the notification exists, so the test first
        // waits for it to have actions.
        TestLibrary.waitFor("the playback notification") { actions().isNotEmpty() }
        assertFalse(rewind in actions())
        SettingsStore.preferences!!.edit().putBoolean("use_notification_rewind", true).commit()
        // The notification is already showing when the preference changes, so the action appearing
        // shows the setting is picked up while playback is paused.
        TestLibrary.waitFor("the rewind action") { rewind in actions() }
    }

    @Test
    fun listPlaysInOrderAndTheTransportMovesThroughIt() {
        playFromStart()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        TestLibrary.waitFor("the playback notification") { notifications.allNotifications.isNotEmpty() }
        assertTrue(controller.get().isForeground)
        assertEquals(listOf("Song 1", "Song 2", "Song 3"),
            (0 until player.mediaItemCount).map { (player.getMediaItemAt(it).localConfiguration!!.tag as Song).title })

        MusicPlayer.skipToNext()
        assertEquals("Song 2", current)
        MusicPlayer.skipToNext()
        assertEquals("Song 3", current)
        MusicPlayer.seekToPrevious()
        assertEquals("Song 2", current)

        player.repeatMode = Player.REPEAT_MODE_ALL
        // The repeat mode is set on ExoPlayer directly, and it still shows up in the
        // "player_repeat_mode" preference.
        assertEquals(Player.REPEAT_MODE_ALL, SettingsStore.preferences!!.getInt("player_repeat_mode", 0))
        // Seeking to index 2, the last song, and skipping must wrap to Song 1 under
        // REPEAT_MODE_ALL.
        MusicPlayer.seekTo(2, 0)
        MusicPlayer.skipToNext()
        assertEquals("Song 1", current)

        player.shuffleModeEnabled = true
        val timeline = player.currentTimeline
        // Walks the shuffle order from its first window with repeat off until C.INDEX_UNSET ends
        // it. Each index i maps to "Song i+1", so an order 2, 0, 1 gives Song 3, Song 1, Song 2.
        val order = generateSequence(timeline.getFirstWindowIndex(true)) {
            timeline.getNextWindowIndex(it, Player.REPEAT_MODE_OFF, true).takeIf { next -> next != C.INDEX_UNSET }
        }.map { "Song ${it + 1}" }.toList()
        // The posted queue is expected to list songs in shuffle order, not in their original
        // order.
        TestLibrary.waitFor("the shuffled queue") { MusicPlayer.queue.queueLiveData.value?.map { it.title } == order }
        // The next window is computed with REPEAT_MODE_ALL, so if the current song is last in the
        // shuffle order the expected next one wraps to the first.
        val next = timeline.getNextWindowIndex(player.currentMediaItemIndex, Player.REPEAT_MODE_ALL, true)
        MusicPlayer.skipToNext()
        assertEquals("Song ${next + 1}", current)
    }

    @Test
    fun savedQueueIsRestoredWhenTheServiceStartsAgain() {
        MusicPlayer.playQueue(library(), 1)
        TestLibrary.waitForPlayer("song 2 to play") { MusicPlayer.isPlaying() && current == "Song 2" }
        // The test waits until all three rows are stored before tearing the service down, so the
        // restart has a complete queue to load.
        TestLibrary.waitFor("the queue to be saved") { savedQueue() == 3 }
        MusicPlayer.pause()
        controller.destroy()
        // Destroying the service empties the posted queue, so the titles seen after the restart
        // come from storage.
        assertTrue(MusicPlayer.queue.postedQueue.isEmpty())

        controller = TestLibrary.startMusicService(app)
        // What the session's prepare (sent by onCreate) runs; Robolectric's controller does not reach it.
        controller.get().SessionPlaybackPreparer().onPrepare(false)
        // Restoring is asynchronous, so the test waits for all three items and the ready state.
        // The current song being Song 2 shows the saved position came back too.
        TestLibrary.waitForPlayer("the saved queue") { player.mediaItemCount == 3 && player.playbackState == Player.STATE_READY }
        assertEquals(listOf("Song 1", "Song 2", "Song 3"), MusicPlayer.queue.postedQueue.map { it.title })
        assertEquals("Song 2", current)
    }

    @Test
    fun aGenreAddedToTheQueueIsSavedWithIt() {
        playFromStart()
        TestLibrary.waitFor("the queue to be saved") { savedQueue() == 3 }
        MusicPlayer.addToQueue(app, Genre("Rock", "Rock", 3, false, false, false), null)
        // The stored count going from 3 to 6 shows three songs were appended to the saved queue
        // rather than replacing it.
        TestLibrary.waitFor("the added songs to be saved") { savedQueue() == 6 }
    }

    private fun savedQueue(): Int = AppDatabase.SqlHelpers.instance.readableDatabase
        .rawQuery("SELECT COUNT(*) FROM songs_queue", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun sessionSearchReturnsTheMatchingSongs() {
        val browser = MediaBrowserCompat(app, ComponentName(app, MusicService::class.java), MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        TestLibrary.waitFor("the browser to connect") { browser.isConnected }
        // It stays null until the callback runs, so the wait can tell "no answer yet" apart from
        // an empty result.
        var found: List<String>? = null
        browser.search("Song 2", null, object : MediaBrowserCompat.SearchCallback() {
            override fun onSearchResult(query: String, extras: Bundle?, items: MutableList<MediaBrowserCompat.MediaItem>) {
                found = items.map { it.description.title.toString() }
            }
        })
        TestLibrary.waitFor("the search result") { found != null }
        // Only the song titled "Song 2" matches the query.
        assertEquals(listOf("Song 2"), found)
        browser.disconnect()
    }

    @Test
    fun artworkProviderServesTheSongsArtFile() {
        TestLibrary.song("c1", "Cloud song", source = "drive")
        val art = byteArrayOf(1, 2, 3, 4, 5)
        // The art file is named after the song's file id, and its parent folders are created first
        // since the path may not exist yet.
        File(StoragePaths.albumArtPath, "c1.jpeg").apply { parentFile!!.mkdirs() }.writeBytes(art)
        val uri = runBlocking { SongRepository.findByFileAndSource("c1", "drive") }!!.mediaDescription.iconUri!!
        // The icon URI of the song's media description points at the app's artwork provider, and
        // reading it through the content resolver returns the file's bytes unchanged.
        assertEquals("com.garrilin.provider.artwork", uri.authority)
        assertArrayEquals(art, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun serviceRefreshesTheWidgetWhenTheSongChanges() {
        playFromStart()
        MusicPlayer.skipToNext()
        TestLibrary.waitFor("the widget's refresh") {
            // Passes only once a broadcast aimed at SmallWidget carries the new song's title in
            // its "title" extra.
            shadowOf(app).broadcastIntents.any { it.component?.className == SmallWidget::class.java.name && it.getStringExtra("title") == "Song 2" }
        }
    }

    @Test
    @Config(shadows = [SessionService::class, SessionServiceController::class])
    fun widgetButtonsReachTheService() {
        // The list is queued and left paused (playWhenReady false), so only a button moves the player.
        MusicPlayer.play(true, 0, 0, false, library())
        TestLibrary.waitFor("the queue") { player.mediaItemCount == 3 }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.getViewFor(widgets.createWidget(SmallWidget::class.java, R.layout.app_widget_medium))!!
        // After this click the test expects index 1 with playWhenReady still false, and after the
        // next click it expects playback to resume.
        widget.findViewById<View>(2131362510)!!.performClick()
        TestLibrary.waitFor("the next song") { player.currentMediaItemIndex == 1 }
        assertFalse(player.playWhenReady)
        widget.findViewById<View>(2131362572)!!.performClick()
        TestLibrary.waitFor("playback to resume") { player.playWhenReady }
        assertEquals("Song 2", current)
    }

    @Test
    fun songSavedOfflineIsDownloadedIntoTheExternalCache() {
        // Song 1's WAV bytes are served as the remote file, so the cached size can be compared
        // with a known length.
        val wav = File(app.filesDir, "1.wav").readBytes()
        val asked = ArrayList<String>()
        // asked collects one line per request the server receives: the request path followed by
        // its credentials.
        val (server, song) = TestLibrary.remoteSong(app, "w1", wav, asked)
        // The device is online: the download manager waits for a validated network.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        // The user has turned notifications off: the download is still marked as offline.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        try {
            AppUtil.downloadSong(app, song)
            // Robolectric only records the start request, so the last intent aimed at
            // ExoDownloadService is picked out and run on a service built here.
            val add = shadowOf(app).allStartedServices.last { it.component?.className == ExoDownloadService::class.java.name }
            Robolectric.buildService(ExoDownloadService::class.java, add).create().startCommand(0, 1)
            TestLibrary.waitFor("the download") { SongRepository.isDownloaded("w1", song.sourceId) }
            // Exactly one request was made, for the song's WebDAV path, with basic credentials.
            assertEquals(listOf("/remote.php/dav/files/ann/w1.wav " + Credentials.basic("ann", "secret")), asked)
            val cache = (app as MainApplication).externalCache!!
            // With position 0 and C.LENGTH_UNSET, the cache reports every byte held for the song's
            // URI, so equality with the file size means the whole file was cached.
            assertEquals(wav.size.toLong(), cache.getCachedBytes(song.getFileUri().toString(), 0, C.LENGTH_UNSET.toLong()))
        } finally {
            server.stop(0)
        }
    }
}
