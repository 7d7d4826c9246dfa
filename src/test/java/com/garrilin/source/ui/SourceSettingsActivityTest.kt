package com.garrilin.source.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.db.AppDatabase
import app.dialogs.AddSourceDialog
import app.source.dropbox.WebDavSource
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.main.MainActivity
import music.requests.MediaRequest
import music.requests.SourceScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.ApacheDav
import testutil.TestLibrary

/** The settings screen of a signed-in WebDAV source, opened as the sources list opens it. */
@RunWith(RobolectricTestRunner::class)
class SourceSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val source = WebDavSource.instance

    @After
    fun stop() {
        source.signOut(app)
        TestLibrary.reset()
    }

    private fun sourceSongs() = AppDatabase.SqlHelpers.instance.readableDatabase
        .rawQuery("SELECT COUNT(*) FROM my_songs WHERE source_id = ?", arrayOf(source.id)).use { it.moveToFirst(); it.getInt(0) }

    /** Signed in as the sign-in dialog leaves it, with a song of its own, the screen opened from the sources list. */
    private fun openScreen(server: String = "http://127.0.0.1:9"): Pair<SourceSettingsActivity, PreferenceFragmentCompat> {
        source.credentials.setServerUrl(app, server)
        source.credentials.setUsername(app, "alice")
        source.credentials.setPassword(app, "secret")
        source.prefs.setFilesAccessType(1, app)
        TestLibrary.song("w1", "On the server", source = source.id)
        assertTrue("On the server" in TestLibrary.songs(app))

        // from the sources list in the main screen
        TestLibrary.startMusicService(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SourceSettingsActivity.show(main, source.id)
        val activity = Robolectric.buildActivity(SourceSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.simple_fragment_container) as PreferenceFragmentCompat
    }

    @Test
    fun disablingHidesTheSongsAndSignOutClearsThem() {
        val (activity, screen) = openScreen()

        val active = screen.findPreference<CheckBoxPreference>("is_source_active")!!
        assertTrue(active.isChecked)
        active.performClick()
        assertFalse(active.isChecked)
        assertFalse(source.isEnabled(app))
        assertFalse("On the server" in TestLibrary.songs(app))
        assertEquals(1, sourceSongs())

        screen.findPreference<Preference>("sign_out")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestLibrary.waitFor("the sign-out") { activity.isFinishing }
        assertEquals(0, sourceSongs())
        assertFalse(source.isLoggedIn(app))
    }

    private val requests = ArrayList<Parcelable?>()

    /** The requests handed to the sync service so far. */
    private fun sent(): List<Parcelable?> = generateSequence { shadowOf(app).nextStartedService }
        .filter { it.component?.className == FileSyncService::class.java.name }
        .mapTo(requests) { it.getParcelableExtra("EXTRA_FILE_REQUEST") }

    /** The dialog's button click reaches its listener through the main looper. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reloadSyncReloadMetadataAndReconnectAskTheSyncServiceForTheirWork() {
        val dav = ApacheDav("alice", "secret").start()
        try {
            val (activity, screen) = openScreen(dav.url)
            TestLibrary.onWifi(app)
            // reload songs: after its warning, every file again and then their metadata
            screen.findPreference<Preference>("reload_songs")!!.performClick()
            confirm()
            assertEquals(SourceScope.All(source.id), sent().last())
            // sync: the changed files only
            screen.findPreference<Preference>("sync_songs")!!.performClick()
            assertEquals(SourceScope.Changes(source.id), sent().last())
            // reload metadata: the tags of the source's songs, here without a full rescan
            screen.findPreference<Preference>("reload_metadata")!!.performClick()
            confirm()
            assertEquals(MediaRequest.Retrieve(source.id, false), sent().last())
            val before = requests.size

            // reconnect: the sign-in dialog, then a full sync of the source
            screen.findPreference<Preference>("reconnect")!!.performClick()
            var dialog: AddSourceDialog? = null
            TestLibrary.waitFor("the sign-in dialog") {
                dialog = activity.supportFragmentManager.findFragmentByTag("WebDavLoginFragment") as AddSourceDialog?
                dialog?.binding != null
            }
            dialog!!.binding!!.apply { urlInput.setText(dav.url); usernameInput.setText("alice"); nameInput.setText("secret"); saveButton.performClick() }
            TestLibrary.waitFor("the sync after sign-in") { sent().size > before }
            assertEquals(SourceScope.All(source.id), sent().last())
        } finally {
            dav.close()
        }
    }

    /** "Reload songs", then the sync notification's cancel action while the sync runs: its late end launches nothing. */
    @Test
    fun cancellingAReloadWhileItRunsLeavesTheMainThreadIdle() {
        val dav = ApacheDav("alice", "secret")
        TestLibrary.writeWav(dav.file("a.wav"), seconds = 1)
        dav.start()
        try {
            val (_, screen) = openScreen(dav.url)
            TestLibrary.onWifi(app)
            screen.findPreference<Preference>("reload_songs")!!.performClick()
            confirm()
            val intent = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == FileSyncService::class.java.name }
            val service = Robolectric.buildService(FileSyncService::class.java, intent).create().startCommand(0, 1)
            val looper = shadowOf(Looper.getMainLooper())
            // the sync starts on the IO threads, then the cancel action stops the service
            looper.idle()
            val sync = service.get().activeJob!!
            service.withIntent(Intent(app, FileSyncService::class.java).setAction("com.garrilin.file_sync_service.cancel")).startCommand(0, 2)
            service.destroy()

            // one task at a time, as a spinning main thread never idles, until the sync has ended
            val end = System.nanoTime() + 60_000_000_000L
            var tasks = 0
            while (!sync.isCompleted || !looper.isIdle) {
                assertTrue("the sync never ends", System.nanoTime() < end)
                if (looper.isIdle) {
                    Thread.sleep(5)
                } else {
                    assertTrue("the main thread never goes idle", ++tasks < 10_000)
                    looper.runOneTask()
                }
            }
            assertTrue(service.get().requestQueue.isEmpty())
        } finally {
            dav.close()
        }
    }
}
