/*
 * Handles the answer to requestReviewFlow. On success it passes the ReviewInfo, with the activity
 * and manager it was built with, to EngagementManager.onRequestReviewFlowComplete; on failure it
 * only logs.
 */
package app.engagement

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import app.util.Logger2

class ReviewFlowListener(
    val activity: FragmentActivity,
    val reviewManager: ReviewManager
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            try {
                // Reading the result and launching the flow both sit inside the try, so an
                // exception from either is logged instead of thrown from the callback.
                val reviewInfo = task.result
                EngagementManager.onRequestReviewFlowComplete(activity, reviewManager, reviewInfo)
            } catch (ex: Exception) {
                Logger2.logError(EngagementManager.TAG, ex)
            }
        } else {
            Logger2.error(EngagementManager.TAG, "Failed to requestReviewFlow")
        }
    }
}
