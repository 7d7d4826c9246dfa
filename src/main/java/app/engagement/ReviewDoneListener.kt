/*
 * Completion listener for the launched review flow. It stores ask_for_in_app_review as false
 * whether or not the task succeeded, which unblocks InterstitialAdManager, and logs an analytics
 * event, ignoring analytics failures.
 */
package app.engagement

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import app.util.Logger2
import app.util.SettingsStore

class ReviewDoneListener() : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        val editor = SettingsStore.preferences?.edit()
        editor?.putBoolean("ask_for_in_app_review", false)
        editor?.apply()

        Logger2.debug(EngagementManager.TAG, "In app review request complete.")
        try {
            FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext).logEvent("in_app_review_complete", null)
        } catch (_: Exception) {
        }
    }
}
