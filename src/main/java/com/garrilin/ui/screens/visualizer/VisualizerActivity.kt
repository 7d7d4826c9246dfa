package com.garrilin.ui.screens.visualizer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.q0_2
import androidx.palette.graphics.Palette
import animation.SpinAnimation
import app.ui.songs.BaseActivity
import app.callbacks.VisualizerUpdateTask
import com.bumptech.glide.c_2
import com.garrilin.R
import com.garrilin.ui.views.image.PerfectCircleImageView
import com.garrilin.ui.views.visualizer.BarVisualizer
import com.garrilin.ui.views.visualizer.LineBarVisualizer
import gestures.SwipeGestureBase
import helpers.hasPermission
import helpers.resolveColorAttr
import imageloading.GlideRequests
import models.SongArtwork
import M.h_2
import N.j_2
import O0.B1_2
import O0.H0_2
import O0.e1_2
import O0.g1_2
import O0.h1_2
import O0.x1_2
import O0.y0_2
import P.d_2
import player.MusicPlayer
import u.a_2
import ui.ActivityGrantListener
import ui.PaletteListener
import ui.VisualizerClickListener
import ui.WindowUtils
import app.ui.views.VisualizerView
import w.s_2

class VisualizerActivity : BaseActivity(), h1_2.c_2 {

    /**
     * One full turn about the view's centre every 10 s, at constant speed, repeating until the
     * activity is gone.
     */
    private val spinAnimation = SpinAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f).apply {
        interpolator = LinearInterpolator()
        duration = 10000L
        repeatCount = Animation.INFINITE
    }

    private val visualizerUpdateTask = VisualizerUpdateTask(this, 1)

    private val imageView by lazy { findViewById<ImageView>(R.id.imageView) }
    private val visualizerView by lazy { findViewById<VisualizerView>(R.id.visualizerView) }

    /**
     * setupVisualizer is reached from both onCreate and onPlayerConnected, in either order. These
     * flags make it run once per creation, and only after the layout exists.
     */
    private var isCreated = false
    private var isSetUp = false
    private var isSystemUiHidden = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558445)
        isCreated = true
        window?.setStatusBarColor(Color.TRANSPARENT)
        setupVisualizer()
        hideSystemUi()
    }

    private fun hideSystemUi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowUtils.setFullscreen(window)
            window.insetsController?.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                q0_2.a(this)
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
                        View.SYSTEM_UI_FLAG_IMMERSIVE

                decorView?.systemUiVisibility = flags
            }
        }

        isSystemUiHidden = true
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupVisualizer() {
        // Views are looked up lazily from the content view, so setup must wait for setContentView.
        // A second call after success does nothing.
        if(!isCreated || isSetUp) return
        visualizerView.setColor(resolveColorAttr(2130968951, this@VisualizerActivity))
        imageView.setOnTouchListener(SwipeGestureListener(this))
        if(imageView is PerfectCircleImageView) {
            imageView.animation = spinAnimation
        }
        // visualizerView is a delegated (lazy) property, so Kotlin cannot smart-cast it and each
        // branch casts explicitly.
        when(visualizerView) {
            is LineBarVisualizer -> {
                (visualizerView as LineBarVisualizer).density = 150f
            }
            is BarVisualizer -> {
                (visualizerView as BarVisualizer).density = 90f
            }
        }
        visualizerView.setOnClickListener(VisualizerClickListener(this, 0))
        // With no castHelper, the permission step is skipped. If RECORD_AUDIO is already granted,
        // the result is delivered at once without prompting.
        castHelper?.let { requester ->
            requester.listener = ActivityGrantListener(this)
            requester.messageRes = 2131952530
            if (hasPermission(requester.activity, "android.permission.RECORD_AUDIO")) {
                requester.onResult(true)
            } else {
                requester.permissionLauncher.a("android.permission.RECORD_AUDIO")
            }
        }
        loadAlbumArt()
        // Syncs the spin with the current playback state. A missing player counts as not playing,
        // so the art starts paused.
        k0(MusicPlayer.getExoPlayer()?.isPlaying() ?: false)
        // Set last so that an early return above leaves setup retryable.
        isSetUp = true
    }



    private fun loadAlbumArt() {
        val currentSong = MusicPlayer.getCurrentSong()
        (c_2.c(this).e(this) as GlideRequests)
            .w(currentSong?.let { SongArtwork.from(it) })
            .b0()
            .j(null)
            .Z(AlbumArtLoadListener())
            .apply {
                currentSong?.let {
                    k0(d_2(it.modifiedDate))
                }
            }
            .Q(imageView)
    }

    private inner class AlbumArtLoadListener : h_2<Drawable> {
        override fun A(resource: Drawable, model: Any, target: j_2<Drawable>, dataSource: a_2) {
            imageView.visibility = View.VISIBLE
            // A resource with no bitmap falls back to the theme colours instead of waiting for a
            // palette.
            resource.toBitmap()?.let {
                Palette.Builder(it).generate(PaletteListener(this@VisualizerActivity))
            } ?: applyColor(null)
        }

        override fun V(e: s_2?, target: j_2<Drawable>) {
            imageView.visibility = View.GONE
            applyColor(null)
        }
    }

    /**
     * Null restores theme defaults. The visualizer colour and the accent come from two different
     * theme attributes.
     */
    fun applyColor(color: Int?) {
        color ?.let {
            visualizerView.setColor(it)
            accentColor = it
        } ?: run {
            visualizerView.setColor(resolveColorAttr(2130968951, this@VisualizerActivity))
            accentColor = resolveColorAttr(2130968955, this@VisualizerActivity)
        }
    }

    override fun H(playbackParameters: g1_2) {

    }

    override fun J(
        reason: Int,
        oldPosition: h1_2.d_2,
        newPosition: h1_2.d_2
    ) {
        // A position change can mean a different song, so the artwork and colours are reloaded.
        loadAlbumArt()
    }

    override fun M(mediaMetadata: H0_2) {

    }

    override fun N(error: e1_2?) {

    }

    override fun P(tracks: B1_2) {
        loadAlbumArt()
    }

    override fun Q(mediaItem: y0_2?, reason: Int) {

    }

    override fun f0(timeLine: x1_2, reason: Int) {

    }

    override fun k0(isPlaying: Boolean) {
        if (isPlaying) {
            spinAnimation.isPaused = false
        } else {
            spinAnimation.startTime = 0
            spinAnimation.isPaused = true
        }
    }

    /**
     * Pairs with addListener in onPlayerConnected. Clearing the flags lets a new creation run
     * setup again.
     */
    override fun onDestroy() {
        super.onDestroy()
        visualizerView.release()
        MusicPlayer.removeListener(this)
        isCreated = false
        isSetUp = false
    }

    override fun onPlayerConnected() {
        super.onPlayerConnected()
        // The listener is added before setup. Setup then reads the current song and play state
        // itself, and is a no-op if already done.
        MusicPlayer.addListener(this)
        setupVisualizer()
    }

    private inner class SwipeGestureListener(ctx: Context) : SwipeGestureBase(ctx) {
        override fun onTap() {
            // A tap pauses when playback is set to proceed, and otherwise hands over to
            // togglePlayPause.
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
            MusicPlayer.getExoPlayer()?.T()
        }
    }

}
