/*
 * Handles the result of a cloud source login. On success it enqueues a file sync for the source
 * and shows a success toast; otherwise it shows any error message. It then detaches itself from
 * the login LiveData, so it acts only once, tells the activity through onCloudLoginResult,
 * publishes the outcome to loginState, which observeCloudLogin returned, and logs an analytics
 * event.
 */
package app.ui.songs

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import com.google.firebase.analytics.FirebaseAnalytics
import app.source.CloudSource
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService

class CloudLoginObserver(
    private val activity: BaseActivity,
    private val sourceId: String,
    private val loginResult: LiveData<CloudSource.CloudLoginResult>,
    private val loginState: MutableLiveData<Boolean>
) : Observer<CloudSource.CloudLoginResult> {
    override fun onChanged(cloudLoginResult: CloudSource.CloudLoginResult) {
        val loginSuccess = cloudLoginResult.success
        if (loginSuccess == true) {
            enqueueDrive()
            activity.showToastRes(R.string.login_successful)
        } else if (cloudLoginResult.message != null) {
            activity.showToast(cloudLoginResult.message)
        }
        loginResult.removeObserver(this)
        activity.onCloudLoginResult(loginSuccess)
        loginState.value = loginSuccess
        val params = Bundle().apply {
            putString("source_id", sourceId)
            putBoolean("is_successful", loginSuccess)
        }
        // Analytics errors are swallowed, so they cannot interrupt the login result handling.
        try {
            FirebaseAnalytics.getInstance(activity).logEvent("cloud_source_login", params)
        } catch (_: Exception) {
        }
    }

    private fun enqueueDrive() = FileSyncService.Launcher.enqueueById(activity.applicationContext, sourceId, true)
}
