/*
 * Opens EqualizerActivity the way DialogActions.showEqualizer launches it, over a Robolectric
 * equalizer shadow that reports a device-like level range and three named presets. Each open
 * starts the music service and builds the screen, and the pair it returns ends both, so a reopen
 * goes through a full restart. The test sets a band and then a preset, restarts after each, and
 * checks that the UI and MusicPlayer.playbackStats show the kept values.
 */
package com.garrilin.ui.screens.equalizer

import android.media.audiofx.Equalizer
import android.view.View
import android.widget.SeekBar
import app.util.DialogActions
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import player.MusicPlayer
import testutil.TestLibrary

/** EqualizerActivity as DialogActions.showEqualizer opens it, over the player's EqualizerSettings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EqualizerActivityTest.DeviceEqualizer::class])
class EqualizerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Robolectric's equalizer with a device's level range (-15..15 dB) and three presets. */
    @Implements(Equalizer::class)
    class DeviceEqualizer : ShadowEqualizer() {
        // The request's first int is the parameter id, and for a preset name the second int is the
        // preset's index; a duplicate is read so the caller's buffer keeps its own position and
        // byte order.
        override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
            val param = parameter.duplicate().order(ByteOrder.nativeOrder())
            // Packs shorts in native order and rewinds, so that the reader starts at the first
            // value.
            fun shorts(vararg v: Short) = Optional.of(ByteBuffer.allocate(2 * v.size).order(ByteOrder.nativeOrder())
                .apply { v.forEach { putShort(it) } }.rewind() as ByteBuffer)
            return when (param.getInt(0)) {
                // A range of -1500 to 1500 in the units the levels are given in, which makes each
                // band's seek bar run from 0 to 3000.
                Equalizer.PARAM_LEVEL_RANGE -> shorts(-1500, 1500)
                Equalizer.PARAM_GET_NUM_OF_PRESETS -> shorts(3)
                // The name is null-terminated, as a C string is.
                Equalizer.PARAM_GET_PRESET_NAME -> Optional.of(ByteBuffer.wrap("Preset ${param.getInt(4)}\u0000".toByteArray()))
                else -> super.getDefaultParameter(parameter)
            }
        }
    }

    @After
    fun reset() = TestLibrary.reset()

    /** Starts the service and opens the screen; returns both so that [restart] can end them. */
    private fun open(): Pair<EqualizerActivity, () -> Unit> {
        val service = TestLibrary.startMusicService(app)
        // A plain activity that only serves to receive the start call, so that the real launching
        // intent can be captured.
        val launcher = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        DialogActions.showEqualizer(launcher)
        val controller = Robolectric.buildActivity(EqualizerActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        // The screen fills its controls only once the service's equalizer is ready, so the test
        // waits for isUiReady.
        TestLibrary.waitFor("the equalizer to show") { controller.get().isUiReady }
        return controller.get() to { controller.pause().stop().destroy(); service.destroy() }
    }

    /**
     * The band seek bars are found by view id, with the band's index used as the id.
     */
    private fun EqualizerActivity.band(index: Int) = viewBinding.bandsContainer.findViewById<SeekBar>(index)!!

    @Test
    fun aBandLevelAndAPresetAreKeptAcrossARestart() {
        var (activity, end) = open()
        assertEquals(5, MusicPlayer.playbackStats.getNumberOfBands().toInt())
        assertEquals(3000, activity.band(1).max)
        // The bands and their chart show while the equalizer is on.
        activity.viewBinding.enableSwitch.isChecked = true
        assertEquals(View.VISIBLE, activity.viewBinding.chartContainer.visibility)
        // The level is the progress minus the bottom of the range: 2000 - 1500 = 500.
        activity.band(1).progress = 2000  // +5 dB
        assertEquals(500, MusicPlayer.playbackStats.getBandLevel(1).toInt())
        end()
        // Clears the levels held in memory, so the 500 seen after the reopen has to be the kept
        // value and not one left over.
        MusicPlayer.playbackStats.bandLevels = IntArray(6)

        open().also { activity = it.first; end = it.second }
        assertEquals(2000, activity.band(1).progress)
        assertEquals(500, MusicPlayer.playbackStats.getBandLevel(1).toInt())
        // The spinner adds Custom at position 0 ahead of the device presets, so position 2 is
        // preset 1.
        assertEquals(listOf("Custom", "Preset 0", "Preset 1", "Preset 2"),
            (0 until 4).map { activity.viewBinding.presetSpinner.adapter.getItem(it) })
        activity.viewBinding.presetSpinner.setSelection(2)
        TestLibrary.waitFor("the preset to be chosen") { MusicPlayer.playbackStats.presetPosition == 2 }
        end()

        open().also { activity = it.first; end = it.second }
        assertEquals(2, activity.viewBinding.presetSpinner.selectedItemPosition)
        // The kept position 2 is applied to the equalizer as preset 1.
        assertEquals(1, MusicPlayer.playbackStats.equalizer!!.currentPreset.toInt())
        end()
    }
}
