/*
 * Robolectric tests for VisualizerActivity, with Visualizer shadowed by DeviceVisualizer through
 * @Config. The first test drives the lifecycle step by step so it can catch the permission request
 * made in onCreate. It then grants the permission, delivers the result and checks that the
 * activity's view becomes the only listener of MusicPlayer's audio visualizer, and that destroying
 * the activity removes it. The second test plays a two-song queue of generated WAV files and sends
 * synthetic touch strokes to the artwork view to pause, play and skip.
 */
package com.garrilin.ui.screens.visualizer

import android.Manifest
import android.content.pm.PackageManager
import android.media.audiofx.Visualizer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.garrilin.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVisualizer
import player.MusicPlayer
import testutil.TestLibrary

/** VisualizerActivity asks for RECORD_AUDIO and, once granted, its view captures the player's session; its gestures steer the player. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VisualizerActivityTest.DeviceVisualizer::class])
class VisualizerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Robolectric's visualizer with a device's capture sizes and rate (its statics are native). */
    @Implements(Visualizer::class)
    class DeviceVisualizer : ShadowVisualizer() {
        companion object {
            /**
             * A minimum capture size of 128 and a maximum of 1024.
             */
            @JvmStatic @Implementation fun getCaptureSizeRange() = intArrayOf(128, 1024)
            /**
             * Android reports this rate in milliHertz, so 20000 means 20 captures per second.
             */
            @JvmStatic @Implementation fun getMaxCaptureRate() = 20000
        }
    }

    @After
    fun reset() = TestLibrary.reset()

    @Test
    fun theScreenAsksForRecordAudioAndCapturesOnceGranted() {
        val service = TestLibrary.startMusicService(app)
        // The request is made in onCreate (Robolectric forgets it once the activity resumes).
        val controller = Robolectric.buildActivity(VisualizerActivity::class.java).create()
        val request = shadowOf(controller.get()).lastRequestedPermission
        // The rest of the lifecycle, up to a visible activity.
        val activity = controller.start().postCreate(null).resume().visible().get()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // No capture listener exists while the permission is still missing.
        assertTrue(MusicPlayer.audioVisualizer.listeners.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one listener, and it is the activity's visualizer view.
        assertEquals(listOf(activity.visualizerView), MusicPlayer.audioVisualizer.listeners)
        assertTrue(MusicPlayer.audioVisualizer.visualizer!!.enabled)

        controller.pause().stop().destroy()
        // Destroying the activity removes its view from the listeners.
        assertTrue(MusicPlayer.audioVisualizer.listeners.isEmpty())
        service.destroy()
    }

    @Test
    fun aTapOnTheArtPausesOrPlaysAndASwipeLeftSkipsToTheNextSong() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO)
        TestLibrary.registerMediaStoreFiles()
        TestLibrary.song("1", "First", track = "1")
        TestLibrary.song("2", "Second", track = "2")
        // Five seconds each, so the first song is still playing while the strokes run.
        TestLibrary.writeWav(File(app.filesDir, "1.wav"), seconds = 5)
        TestLibrary.writeWav(File(app.filesDir, "2.wav"), seconds = 5)
        val service = TestLibrary.startMusicService(app)
        val songs = TestLibrary.songs(app)
        // Index 0 starts playback at First.
        MusicPlayer.playQueue(arrayListOf(songs.getValue("First"), songs.getValue("Second")), 0)
        TestLibrary.waitForPlayer("the first song to play") { MusicPlayer.localPlayer?.isPlaying == true }
        // Both permissions were granted up front, so this launch needs no result callback.
        val art = Robolectric.buildActivity(VisualizerActivity::class.java).setup().get().findViewById<View>(R.id.imageView)!!
        /** A finger down at [from] and up at [to] (x, in px), with a move between, [ms] apart. */
        fun stroke(from: Float, to: Float, ms: Long) {
            // All three events share down time t; their event times are t, t + ms/2 and t + ms.
            val t = SystemClock.uptimeMillis()
            art.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100f, 0))
            art.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (from + to) / 2, 100f, 0))
            art.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, to, 100f, 0))
        }

        // Down and up at the same x 50 ms apart: a tap, which toggles playback off.
        stroke(100f, 100f, 50)
        TestLibrary.waitFor("a tap to pause") { !MusicPlayer.getPlayWhenReady() }
        stroke(100f, 100f, 50)
        TestLibrary.waitFor("a tap to play") { MusicPlayer.getPlayWhenReady() }
        // 500 px to the left within 100 ms reads as a swipe left, which moves to Second.
        stroke(600f, 100f, 100)
        TestLibrary.waitFor("a swipe left to skip") { MusicPlayer.currentSong?.title == "Second" }
        service.destroy()
    }
}
