/*
 * Runs a full-screen audio visualizer screen whose spinning album art follows the shared
 * MusicPlayer. Setup is reached from two lifecycle paths and guarded by the creation flags. Player
 * callbacks reload the art through Glide: a loaded image has a Palette generated from it and
 * handed to PaletteListener, while a failed load or missing bitmap resets colours through
 * applyColor(null). Playing-state changes pause or resume the spin. Taps and swipes on the art
 * drive playback.
 */
package com.garrilin.ui.screens.visualizer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import animation.SpinAnimation
import app.menu.dispatch.hasPermission
import app.menu.dispatch.resolveColorAttr
import app.ui.songs.BaseActivity
import app.callbacks.VisualizerUpdateTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.garrilin.R
import com.garrilin.ui.views.image.PerfectCircleImageView
import com.garrilin.ui.views.visualizer.BarVisualizer
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import gestures.SwipeGestureBase
import player.MusicPlayer
import ui.ActivityGrantListener
import ui.PaletteListener
import ui.VisualizerClickListener
import ui.WindowUtils
import app.ui.views.VisualizerView

class VisualizerActivity : BaseActivity(), Player.Listener {

    /**
     * Turns a full 0 to 360 degrees with both pivot values at 0.5 relative to the view itself,
     * which is its centre. The linear interpolator keeps the speed constant, giving one turn every
     * 10 seconds, repeated without end.
     */
    private val spinAnimation = SpinAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
        interpolator = LinearInterpolator()
        duration = 10000L
        repeatCount = Animation.INFINITE
    }

    /**
     * The same task instance is posted each time the window regains focus.
     */
    private val visualizerUpdateTask = VisualizerUpdateTask(this, 1)

    /**
     * Both lookups resolve on first access, so they must not be read before setContentView; the !!
     * throws if the layout lacks the id.
     */
    private val imageView by lazy { findViewById<ImageView>(R.id.imageView)!! }
    internal val visualizerView by lazy { findViewById<VisualizerView>(R.id.visualizerView)!! }

    /**
     * setupVisualizer is reached from both onCreate and onMediaBrowserConnected, in either order. These
     * flags make it run once per creation, and only after the layout exists.
     */
    private var isCreated = false
    private var isSetUp = false
    /**
     * Set at the end of hideSystemUi.
     */
    private var isSystemUiHidden = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before isCreated becomes true, so setupVisualizer's lazy view lookups
        // can find their views.
        setContentView(2131558445)
        isCreated = true
        window?.setStatusBarColor(Color.TRANSPARENT)
        setupVisualizer()
        hideSystemUi()
    }

    fun hideSystemUi() {

        // API 30 and later use WindowInsetsController. With the swipe behaviour, a swipe shows the
        // bars briefly, after which they hide again. Older versions fall back to the deprecated
        // systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowUtils.setFullscreen(window)
            window.insetsController?.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            window?.run {
                val decorView = decorView
                // hide status and navigation bars
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        // The plain IMMERSIVE flag, not the sticky one: bars revealed by a swipe
                        // stay visible until the flags are applied again.
                        View.SYSTEM_UI_FLAG_IMMERSIVE

                decorView?.systemUiVisibility = flags
            }
        }

        isSystemUiHidden = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The bars come back while a dialog (such as the permission prompt) has focus; they are
        // hidden again shortly after the window regains it.
        if (hasFocus) {
            // The 300 ms delay lets the focus change settle before the task runs.
            window?.decorView?.postDelayed(visualizerUpdateTask, 300L)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupVisualizer() {
        if(!isCreated || isSetUp) return
        // This is the default colour until a palette from the album art replaces it.
        visualizerView.setColor(resolveColorAttr(2130968951))
        imageView.setOnTouchListener(SwipeGestureListener(this))
        // Only a PerfectCircleImageView gets the spin. onIsPlayingChanged still pauses and resumes
        // the animation object either way.
        if(imageView is PerfectCircleImageView) {
            imageView.animation = spinAnimation
        }
        // Density depends on the concrete visualizer type; any other type keeps its own default.
        when(visualizerView) {
            is LineBarVisualizer -> {
                (visualizerView as LineBarVisualizer).setDensity(150f)
            }
            is BarVisualizer -> {
                (visualizerView as BarVisualizer).setDensity(90f)
            }
        }
        visualizerView.setOnClickListener(VisualizerClickListener(this, 0))
        // If RECORD_AUDIO is already held, finish(true) reports the grant at once without a
        // prompt. Otherwise the launcher asks the user. With no requester, nothing is asked.
        permissionRequester?.let { requester ->
            requester.grantListener = ActivityGrantListener(this)
            requester.rationaleMessageRes = 2131952530
            if (requester.activity.hasPermission("android.permission.RECORD_AUDIO")) {
                requester.finish(true)
            } else {
                requester.audioPermissionLauncher.launch("android.permission.RECORD_AUDIO")
            }
        }
        loadAlbumArt()
        // Syncs the spin with the current state. A null player counts as not playing, so the spin
        // starts paused.
        onIsPlayingChanged(MusicPlayer.exoPlayer?.isPlaying ?: false)
        // Set last, so a call that throws before this point leaves setup to be tried again.
        isSetUp = true
    }



    /**
     * Keying the cache on the song's modifiedDate makes Glide reload when the file changes rather
     * than reuse a cached image for the same URI. With no current song, no signature is added.
     */
    private fun loadAlbumArt() {
        val currentSong = MusicPlayer.currentSong
        Glide.with(this)
            .load(currentSong?.getThumbnailUri())
            .dontAnimate()
            .listener(AlbumArtLoadListener())
            .run {
                currentSong?.let {
                    signature(ObjectKey(it.modifiedDate))
                } ?: this
            }
            .into(imageView)
    }

    private inner class AlbumArtLoadListener : RequestListener<Drawable> {
        /**
         * Returning false lets Glide put the drawable into the image view itself.
         */
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            imageView.visibility = View.VISIBLE
            // Palette generation is asynchronous, so the colours arrive later through
            // PaletteListener.
            resource.toBitmap()?.let {
                Palette.Builder(it).generate(PaletteListener(this@VisualizerActivity))
            } ?: applyColor(null)
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Hides the art view and restores the theme colours.
            imageView.visibility = View.GONE
            applyColor(null)
            return false
        }
    }

    /**
     * A non-null colour goes to both the visualizer and accentColor. Null restores two different
     * theme attributes, one for the visualizer and one for the accent.
     */
    fun applyColor(color: Int?) {
        color ?.let {
            visualizerView.setColor(it)
            accentColor = it
        } ?: run {
            visualizerView.setColor(resolveColorAttr(2130968951))
            accentColor = resolveColorAttr(2130968955)
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // A jump in position can land on another song, so the art is reloaded for the new current
        // song.
        loadAlbumArt()
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {

    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {

    }

    override fun onTracksChanged(tracks: Tracks) {
        loadAlbumArt()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {

    }

    override fun onTimelineChanged(timeLine: Timeline, reason: Int) {

    }

    /**
     * When playback stops, startTime is reset to 0 before the animation is paused.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            spinAnimation.isPaused = false
        } else {
            spinAnimation.startTime = 0
            spinAnimation.isPaused = true
        }
    }

    /**
     * Pairs with addListener in onMediaBrowserConnected. Clearing the flags lets a new creation run
     * setup again.
     */
    override fun onDestroy() {
        super.onDestroy()
        visualizerView.release()
        MusicPlayer.removeListener(this)
        isCreated = false
        isSetUp = false
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        // Registered here and removed in onDestroy. Setup calls onIsPlayingChanged directly, and
        // later events keep the spin in sync.
        MusicPlayer.addListener(this)
        setupVisualizer()
    }

    private inner class SwipeGestureListener(ctx: Context) : SwipeGestureBase(ctx) {
        override fun onTap() {
            // If playback is set to run, a tap pauses it; otherwise it defers to togglePlayPause.
            if(MusicPlayer.getPlayWhenReady()) {
                MusicPlayer.pause()
            } else {
                MusicPlayer.togglePlayPause()
            }
        }

        override fun onSwipeLeft() {
            MusicPlayer.skipToNext()
        }

        override fun onSwipeRight() {
            // Goes straight to the ExoPlayer instance and does nothing while it is null.
            MusicPlayer.exoPlayer?.seekToPrevious()
        }
    }

    companion object {
        /** Read by VisualizerUpdateTask. */
        const val DEFAULT_INDEX = 0
    }
}
