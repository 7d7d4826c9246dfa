/*
 * Runs the in-app review request from a coroutine and logs any exception instead of letting it
 * reach the caller's scope.
 */
package app.engagement

import app.util.Logger2
import com.garrilin.ui.screens.main.MainActivity

object MaybeRequestReviewCoroutine {
    suspend fun run(
        activity: MainActivity
    ) {
        try {
            EngagementManager.requestInAppReview(activity)
        } catch (ex: Exception) {
            Logger2.logError(EngagementManager.TAG, ex)
        }
    }
}
