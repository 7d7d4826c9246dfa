/*
 * A SeekBar stood upright. Measure and size callbacks pass width and height swapped, so the base
 * class lays the track out along the view's height. Drawing turns the canvas back into place.
 * Touches become progress from their distance above the bottom padding. Start and stop listener
 * calls are raised by hand because the base touch handling is bypassed.
 */
package ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SeekBar

/**
 * Vertical seek bar for one equalizer band: the minimum is at the bottom and the maximum at the
 * top. The bar is drawn rotated by -90 degrees, and touches are mapped along the height.
 */
class BandSlider(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The base class gets height as width, so the track length comes from the view's height.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        // The base class measured the swapped specs, so its result is swapped back for the real
        // view.
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(-90f)
        // After the -90 degree turn the drawing lies outside the view; shifting by -height brings
        // it back into the bounds.
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // the rotated thumb position is recomputed from the swapped size
        onSizeChanged(width, height, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag while the band is moved.
                parent?.requestDisallowInterceptTouchEvent(true)
                onStartTrackingTouch()
                trackTouch(event)
            }
            MotionEvent.ACTION_MOVE -> trackTouch(event)
            MotionEvent.ACTION_UP -> {
                trackTouch(event)
                onStopTrackingTouch()
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                onStopTrackingTouch()
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    private var changeListener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        changeListener = l
        super.setOnSeekBarChangeListener(l)
    }

    private fun onStartTrackingTouch() {
        changeListener?.onStartTrackingTouch(this)
    }

    private fun onStopTrackingTouch() {
        changeListener?.onStopTrackingTouch(this)
    }

    private fun trackTouch(event: MotionEvent) {
        val available = height - paddingTop - paddingBottom
        if (available <= 0) return
        val fromBottom = (height - paddingBottom - event.y).coerceIn(0f, available.toFloat())
        // With max 100, height 220 and 10 px padding on each side, available is 200. A touch at y
        // 60 is 150 from the bottom, so progress is round(100 * 150 / 200) = 75.
        val value = Math.round(max * fromBottom / available)
        if (value != progress) {
            // super.setProgress tells the listener of the change (with fromUser = false)
            super.setProgress(value)
            onSizeChanged(width, height, 0, 0)
        }
    }
}
