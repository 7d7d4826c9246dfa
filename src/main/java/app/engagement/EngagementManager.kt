/*
 * Decides whether to ask for an in-app Play review and runs the two-step review flow.
 * requestInAppReview counts plays first. It then asks for a ReviewInfo and hands the answer to
 * ReviewFlowListener, which calls onRequestReviewFlowComplete to launch the flow, and
 * ReviewDoneListener records the end.
 */
package app.engagement

import androidx.fragment.app.FragmentActivity
import app.repository.PlayedCountJob
import app.util.Logger2
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.garrilin.ui.screens.main.MainActivity

object EngagementManager {
    const val TAG: String = "EngagementManager"
    var reviewRequested = false
    suspend fun requestInAppReview(activity: MainActivity) {
        val playedCount = PlayedCountJob().run()
        // A count of exactly 50 is still too few; the review is requested only from 51 plays on.
        if (playedCount <= 50L) {
            Logger2.debug(TAG, "Ignoring IAR request, playedCount = $playedCount")
            return
        }
        Logger2.debug(TAG, "Requesting IAR, playedCount = $playedCount")
        val reviewManager = ReviewManagerFactory.create(activity.applicationContext ?: activity)
        reviewManager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(activity, reviewManager))
    }

    fun onRequestReviewFlowComplete(
        activity: FragmentActivity,
        reviewManager: ReviewManager,
        reviewInfo: ReviewInfo
    ) {
        val task: Task<Void> = reviewManager.launchReviewFlow(activity, reviewInfo)
        task.addOnCompleteListener(ReviewDoneListener())
    }
}
