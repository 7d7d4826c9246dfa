package com.garrilin.source.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.db.AppDatabase
import app.source.dropbox.WebDavSource
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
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

    @Test
    fun disablingHidesTheSongsAndSignOutClearsThem() {
        // signed in as the sign-in dialog leaves it, with a song of its own
        source.credentials.setServerUrl(app, "http://127.0.0.1:9")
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
        val screen = activity.supportFragmentManager.findFragmentById(R.id.simple_fragment_container) as PreferenceFragmentCompat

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
}
