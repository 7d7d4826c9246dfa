/*
 * Loads a list of image URIs one at a time through Glide into bitmaps, combines them into one
 * collage drawable and shows it, or shows a placeholder when nothing loaded. setImages resets the
 * view, then loadImage chains requests by index: each ImageTarget, whether it succeeds or fails,
 * posts the next index, and only the target still held in target may go on. refresh builds the
 * drawable on the IO dispatcher from a copy of bitmaps and hands it to Glide when that job ends,
 * and onDraw clips it to the chosen shape.
 */
package com.garrilin.ui.views.image

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.garrilin.R
import app.collage.PhotoCollageDrawable as MultiDrawable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class MultiImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    enum class ImageShape { CIRCLE, RECTANGLE, NONE }

    var multiDrawable: Drawable? = null
        private set

    private var target: ImageTarget? = null

    private var requestManager: RequestManager? = null

    @DrawableRes
    private var placeholderRes: Int = 0

    /**
     * Gets true after a collage is loaded into an attached view, and false when the placeholder is
     * used or the list is empty.
     */
    private var loadCallback: ((Boolean) -> Unit)? = null
    /**
     * Set when the chain stops, so that refresh shows the placeholder only once loading has ended
     * with no bitmaps.
     */
    private var placeholderShown = false

    var shape: ImageShape = ImageShape.NONE
        set(value) {
            field = value
            invalidate()
        }

    private val cornerRadius = 100
    private val bitmaps = ArrayList<Bitmap>()
    private val clipPath = Path()
    private val clipRect = RectF()

    private inner class ImageTarget(
        val uris: List<Uri>,
        val index: Int
    ) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val bitmap = resource
            // A bitmap already in the list is not added again, so a repeat delivery does not count
            // toward the limit checked in loadImage.
            if (!bitmaps.contains(bitmap)) bitmaps.add(bitmap)
            // The identity check drops this step if reset or a newer setImages has replaced
            // target, which ends an old chain.
            post { if (target === this) loadImage(index + 1, uris) }
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            post { if (target === this) loadImage(index + 1, uris) }
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    @SuppressLint("CheckResult")
    private fun loadImage(index: Int, uris: List<Uri>) {
        if (isContextDead()) return

        val uri = uris.getOrNull(index)
        // The chain stops when the index passes the list end, when more than four bitmaps are
        // held, or after reset; with 8 URIs that all load, the fifth success makes the size 5, so
        // the call for index 5 stops here.
        if (uri == null || bitmaps.size > 4 || released) {
            placeholderShown = true
            refresh()
            return
        }

        placeholderShown = false

        target = ImageTarget(uris, index)
        val width = this@MultiImageView.measuredWidth
        val height = this@MultiImageView.measuredHeight

        requestManager?.run {
            // Local files use their modification time as the cache signature
            val version: Long? = if (uri.scheme == "file" && uri.path != null) {
                try {
                    File(uri.path!!).lastModified()
                } catch (_: Exception) {
                    null
                }
            } else null

            var request = asBitmap().load(uri).override(width, height)
            version?.let { request = request.signature(ObjectKey(it)) }

            request.into(target!!)
        }
    }

    private var released = false

    /**
     * With released set, pending steps stop; once both requests are cleared and bitmaps is
     * emptied, this refresh shows nothing because placeholderShown is false.
     */
    fun reset() {
        placeholderShown = false
        loadCallback = null
        released = true
        target?.let { requestManager?.clear(it) }
        requestManager?.clear(this)
        target = null
        bitmaps.clear()
        refresh()
        requestManager = null
    }

    private fun isContextDead(): Boolean {
        return context.let {
            if (it is FragmentActivity) it.isDestroyed || it.isFinishing
            else false
        }
    }

    fun setImages(
        requestManager: RequestManager?,
        uris: List<Uri>,
        @DrawableRes placeholderRes: Int = 0,
        callback: ((Boolean) -> Unit)? = null
    ) {
        reset()

        this.requestManager = requestManager
        this.placeholderRes = placeholderRes
        this.loadCallback = callback

        if (uris.isNotEmpty()) {
            // released must be cleared after reset, or loadImage would end the chain at once.
            released = false
            loadImage(0, uris)
        } else {
            if (this.placeholderRes != 0) {
                setImageResource(this.placeholderRes)
            } else {
                setImageResource(R.drawable.ic_music_note)
            }
            loadCallback?.invoke(false)
        }
    }

    private fun refresh() {
        if (isContextDead()) return

        if (bitmaps.isNotEmpty()) {
            // With no view-tree lifecycle owner, nothing is built here; onAttachedToWindow calls
            // refresh again later.
            this.findViewTreeLifecycleOwner()
                ?.let {
                    it.lifecycleScope.launch {
                        // The copy keeps the background build from seeing bitmaps change while
                        // loading goes on, on the main thread.
                        val snapshot = ArrayList(this@MultiImageView.bitmaps)
                        multiDrawable = withContext(Dispatchers.IO) {
                            MultiDrawable(snapshot)
                        }
                    }
                }
                ?.invokeOnCompletion {
                    if (isContextDead()) return@invokeOnCompletion
                    if (isAttachedToWindow) {
                        Glide.with(this)
                            .asDrawable()
                            .load(multiDrawable)
                            .into(this)
                        loadCallback?.invoke(true)
                    }
                }

        } else if (placeholderShown) {
            if (!isContextDead() && isAttachedToWindow) {
                val res = if (placeholderRes == 0) R.drawable.ic_music_note else placeholderRes
                Glide.with(this).load(res).into(this)
            }
            loadCallback?.invoke(false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return
        // RECTANGLE clips to a rounded rectangle with a fixed radius of 100 pixels and CIRCLE to
        // the oval that fills the view bounds.
        if (shape != ImageShape.NONE) {
            clipPath.reset()
            clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
            if (shape == ImageShape.RECTANGLE) {
                clipPath.addRoundRect(
                    clipRect,
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(),
                    Path.Direction.CW
                )
            } else {
                clipPath.addOval(clipRect, Path.Direction.CW)
            }
            canvas.clipPath(clipPath)
        }
        super.onDraw(canvas)
    }
}
