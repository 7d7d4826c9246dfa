package com.garrilin.ui.views.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.util.Logger2
import transformer.PageTransformer

open class PagerRecyclerView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    /**
     * The -1 values mean no page known or no pending request.
     */
    private var lastPosition: Int = -1
    private var targetPosition: Int = -1

    private var pageChangeListener: OnPageChangeListener? = null

    private fun getClientWidth(): Int {
        return measuredWidth - paddingLeft - paddingRight
    }

    private var pageTransformer: PageTransformer? = null

    init {
        // Skipped in the layout editor preview, where the snap helper, layout manager and
        // transformer are not set up.
        if (!this.isInEditMode) {
            PagerSnapHelper().attachToRecyclerView(this)
            layoutManager = PagerLayoutManager(getContext(), HORIZONTAL, false)
            pageTransformer = PageTransformer()
            // No item animations, so page changes only move by scrolling.
            itemAnimator = null
            setHasFixedSize(true)
        }
    }

    private fun getLinearLayoutManager(): LinearLayoutManager {
        return layoutManager as LinearLayoutManager
    }

    private fun setCurrentPositionInternal(position: Int) {
        // NO_POSITION is also -1, so both checks reject the same value.
        if (position == -1 || position == NO_POSITION) {
            return
        }
        // A target is recorded only for a real change, so onScrolled can report that move with
        // fromUser false.
        if (lastPosition != position) {
            targetPosition = position
        }
        // An offset of 0 puts the page's start edge at the list's start, which aligns it with the
        // snap position.
        getLinearLayoutManager().scrollToPositionWithOffset(position, 0)
    }

    /**
     * Applies the page transformation to the visible children and notifies the
     * listener when the first completely visible item changes.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (pageTransformer != null) {
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: continue
                // Float division. For example, with a client width of 1000 and child.left at 500,
                // the result is 0.5. A zero width gives infinity or NaN instead of throwing, and
                // NaN falls through to the last branch.
                val transformPos =
                    (child.left - scrollX).toFloat() / getClientWidth().toFloat()
                if (pageTransformer != null) {
                    when {
                        transformPos < -1 -> { // [-Infinity,-1)
                            // This page is way off-screen to the left.
                            child.alpha = 0f
                        }
                        transformPos <= 0 -> { // [-1,0]
                            // Use the default slide transition when moving to the left page
                            child.alpha = 1f
                            child.translationX = 0f
                            child.scaleX = 1f
                            child.scaleY = 1f
                        }
                        transformPos <= 1 -> { // (0,1]
                            // Fade the page out.
                            child.alpha = 1 - transformPos
                            // Counteract the default slide transition
                            child.translationX =
                                transformPos * -child.width
                            // Scale the page down (between 0.75 and 1)
                            val scaleFactor =
                                (0.75f
                                        + (1 - transformPos) * (1f - 0.75f))
                            child.scaleX = scaleFactor
                            child.scaleY = scaleFactor
                        }
                        else -> { // (1,+Infinity]
                            // This page is way off-screen to the right.
                            child.alpha = 0f
                        }
                    }
                }
            }
        }
        if (layoutManager is LinearLayoutManager) {
            val oldPosition = lastPosition
            val firstItemPosition =
                getLinearLayoutManager().findFirstCompletelyVisibleItemPosition()
            // While a swipe is halfway no item is fully visible, so the previous page is kept.
            if (firstItemPosition != NO_POSITION) {
                lastPosition = firstItemPosition
            }
            val newPosition = lastPosition
            if (oldPosition != newPosition) {
                var fromUser = true
                // A change is only marked as not from the user when it lands exactly on the
                // requested target.
                if (newPosition == targetPosition) {
                    fromUser = false
                }
                pageChangeListener?.onPageSelected(newPosition, fromUser)
                // Cleared after any change, so a swipe that lands elsewhere drops a pending
                // request.
                targetPosition = -1
                Logger2.debug(
                    TAG,
                    "oldPosition = $oldPosition" + ", newPosition = " + firstItemPosition + ", fromUser = " + fromUser
                )
            }
        }
    }

    /**
     * Scrolls to the given position; if that fails, the scroll is retried from a posted runnable.
     */
    fun setCurrentPosition(position: Int) {
        try {
            // Exceptions are caught only here. The single deferred attempt is not caught or
            // repeated.
            setCurrentPositionInternal(position)
        } catch (e: Exception) {
            Logger2.errorWithCause(TAG, "position = $position", e)
            // So we defer the set position operation if we catch an exception
            post { setCurrentPositionDeferred(this@PagerRecyclerView, position) }
        }
    }

    /**
     * Set the listener that will receive notifications every time the active item page changes.
     * @param onPageChangeListener the listener to notify
     */
    fun setOnPageChangeListener(onPageChangeListener: OnPageChangeListener) {
        // Seeds the current page so the first scroll does not report a change that never happened.
        // It falls back to 0 when no item is fully visible, and it throws if the layout manager is
        // not a LinearLayoutManager.
        lastPosition = getLinearLayoutManager().findFirstCompletelyVisibleItemPosition()
        if (lastPosition == NO_POSITION) {
            lastPosition = 0
        }
        this.pageChangeListener = onPageChangeListener
    }

    interface OnPageChangeListener {
        /**
         * Called when the first completely visible page changes.
         * `fromUser` is false when the new position is the one requested through
         * setCurrentPosition, true otherwise.
         */
        fun onPageSelected(position: Int, fromUser: Boolean)
    }

    // Layout manager that logs layout failures instead of rethrowing them
    class PagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        /**
         * Any exception from the layout pass is logged and swallowed rather than crashing the app.
         */
        override fun onLayoutChildren(recycler: Recycler, state: State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (ioobe: Exception) {
                Logger2.logException(ioobe)
            }
        }

        override fun supportsPredictiveItemAnimations(): Boolean = false
    }

    companion object {
        private const val TAG = "PagerRecyclerView"

        private fun setCurrentPositionDeferred(
            recyclerView: PagerRecyclerView,
            position: Int
        ) {
            // Runs on a later loop turn, after any pending layout has had a chance to finish.
            recyclerView.setCurrentPositionInternal(position)
        }
    }
}
