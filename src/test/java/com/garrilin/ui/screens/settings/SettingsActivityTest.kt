/*
 * Robolectric tests that open SettingsActivity, tap preference rows by key and check both the
 * stored SharedPreferences value and the objects that read it. The screen helper gives the
 * PreferenceFragmentCompat currently in R.id.content, so after a tap that opens a sub-screen it
 * returns that sub-screen. tap clicks a row and idles the main looper so that posted navigation
 * and dialogs show up. pickTheme lays the theme list out tall enough to reach any row. Every test
 * except the upgrade one finishes with TestLibrary.reset.
 */
package com.garrilin.ui.screens.settings

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.dialogs.ThemePickerDialog
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.R
import com.garrilin.billing.InAppBillingActivity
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
import player.MusicPlayer
import testutil.TestLibrary

/** SettingsActivity's screens as a user taps them: a setting reaches the code that reads it, the theme picker, the RECORD_AUDIO rule. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = TestLibrary.reset()

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * The cast throws if the top fragment is not a preference screen.
     */
    private fun SettingsActivity.screen() = supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat

    /** Taps the row of [key] on the screen on top. */
    private fun SettingsActivity.tap(key: String) {
        // findPreference only searches the screen on top, so the key must belong to it; the !!
        // throws otherwise.
        screen().findPreference<Preference>(key)!!.performClick()
        // Idling lets a posted screen change or dialog appear before the caller looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun skipSilencesTickedOnTheAudioScreenIsStoredAndReachesThePlayer() {
        // Kept so the service can be destroyed at the end.
        val service = TestLibrary.startMusicService(app)
        val activity = open()
        activity.tap("audio_settings")
        assertTrue(activity.screen() is SettingsActivity.AudioSettingsFragment)
        activity.tap("skip_silences_in_the_audio")
        assertTrue(SettingsStore.preferences!!.getBoolean("skip_silences_in_the_audio", false))
        // MusicService hears the change and MusicPlayer reads the key into the player.
        assertTrue(MusicPlayer.localPlayer!!.skipSilenceEnabled)
        // Back pops the audio screen and returns to the main one.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is SettingsActivity.MainSettingsFragment)
        service.destroy()
    }

    @Test
    fun aThemePickedIsSavedAsAppThemeAndApplied() {
        TestLibrary.startMusicService(app)
        val activity = open()
        activity.tap("theme")
        val picker = activity.screen().childFragmentManager.findFragmentByTag("ThemeFragment") as ThemePickerDialog
        val list = picker.binding!!.themeList
        // The picker lists 21 themes.
        assertEquals(21, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()  // the dark theme, id 2
        shadowOf(Looper.getMainLooper()).idle()
        // 100 is only the fallback for a missing key, so reading 2 proves the pick was written.
        assertEquals(2, SettingsStore.preferences!!.getInt("app_theme", 100))
        // A new activity reads the theme as it is created, so it shows whether the saved value is
        // applied.
        assertEquals(R.style.SPTheme_Dark, shadowOf(open()).callGetThemeResId())
    }

    @Test
    fun theNowPlayingVisualizerIsTickedOnlyOnceRecordAudioIsGranted() {
        TestLibrary.startMusicService(app)
        val activity = open()
        activity.tap("display")
        // The tap comes without RECORD_AUDIO held, so the box stays unticked and a request is
        // made.
        activity.tap("display_visualizer_in_now_playing")
        val box = activity.screen().findPreference<CheckBoxPreference>("display_visualizer_in_now_playing")!!
        assertFalse(box.isChecked)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // Granted in the shadow before the result arrives, so any permission check inside the
        // callback finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result is delivered by calling the callback directly, with the request's own code
        // and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(box.isChecked)
        assertTrue(SettingsStore.preferences!!.getBoolean("display_visualizer_in_now_playing", false))
    }

    /** Taps theme [id] in the theme picker of [activity]. */
    private fun pickTheme(activity: SettingsActivity, id: Int) {
        activity.tap("theme")
        val picker = activity.screen().childFragmentManager.findFragmentByTag("ThemeFragment") as ThemePickerDialog
        val list = picker.binding!!.themeList
        // 20000 px tall, so all 21 rows are laid out and get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // An id that is not in the list gives -1, so the lookup below finds no holder and the !!
        // throws.
        val position = (list.adapter as ThemePickerDialog.ThemeAdapter).items.indexOfFirst { it.id == id }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An unpaid user: the upgrade entry and a pro theme's premium prompt open the upgrade screen, until the purchase. */
    @Test
    fun theUpgradeIsOfferedUntilProIsBought() {
        TestLibrary.startMusicService(app)
        TestLibrary.onWifi(app)
        val activity = open()
        assertTrue(activity.screen().findPreference<Preference>("upgrade_to_pro")!!.isVisible)
        activity.tap("upgrade_to_pro")
        // Reading nextStartedActivity consumes the intent, so the next check only sees a start
        // that happens after it.
        assertEquals(InAppBillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the black theme is pro-only
        pickTheme(activity, 14)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(InAppBillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Still the fallback 100: the pro-only theme was not saved for an unpaid user.
        assertEquals(100, SettingsStore.preferences!!.getInt("app_theme", 100))

        // After the purchase, a fresh activity is opened so the screen is built again with pro
        // state.
        TestLibrary.buyPro(app as MainApplication)
        val pro = open()
        assertFalse(pro.screen().findPreference<Preference>("upgrade_to_pro")!!.isVisible)
        pickTheme(pro, 14)
        assertEquals(14, SettingsStore.preferences!!.getInt("app_theme", 100))
    }
}
