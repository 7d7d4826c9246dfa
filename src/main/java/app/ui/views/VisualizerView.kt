/*
 * Base view for audio visualizers that listen on the player's shared AudioVisualizer. attach
 * subscribes the view and starts capture, and each waveform callback stores the bytes and asks for
 * a redraw. release unsubscribes the view and frees the shared visualizer once no listeners
 * remain.
 */
package app.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import player.AudioVisualizer
import player.MusicPlayer

internal abstract class VisualizerView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs), AudioVisualizer.VisualizerListener {
  protected val paint = Paint()
  private var color: Int = Color.BLACK

  protected var waveform: ByteArray? = null

  private var capturing = false

  init {
    // This runs during base construction, before the subclass's own property initializers, so
    // setup must not depend on them.
    setup()
  }

  override fun onWaveform(bytes: ByteArray?) {
    waveform = bytes
    invalidate()
  }

  open fun setColor(color: Int) {
    this.color = color
    paint.color = color
  }

  abstract fun setup()

  fun release() {
    if (capturing) {
      val audioVisualizer = MusicPlayer.audioVisualizer
      val listeners = audioVisualizer.listeners
      listeners.remove(this)
      if (listeners.isEmpty()) {
        // Last one off turns out the lights
        audioVisualizer.release()
      }
    }
    capturing = false
    waveform = null
    invalidate()
  }

  fun attach() {
    val audioVisualizer = MusicPlayer.audioVisualizer
    val listeners = audioVisualizer.listeners
    // The contains check keeps only one entry per view, so a single release removes it.
    if (!listeners.contains(this)) {
      listeners.add(this)
    }
    audioVisualizer.setup(context)
    capturing = true
  }
}
