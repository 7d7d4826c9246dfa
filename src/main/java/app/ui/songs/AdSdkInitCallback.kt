/*
 * On successful SDK initialization, this applies restrictive privacy defaults for users in the
 * GDPR region and marks ads enabled on the hosting activity. It then has every added BaseFragment
 * refresh, so list fragments can load ads, and creates the interstitial manager once. The activity
 * passed in must be a BaseActivity, because the success path casts it without checking.
 */
package app.ui.songs

import android.app.Activity
import androidx.credentials.playservices.HiddenActivity
import app.engagement.InterstitialAdManager
import app.menu.dispatch.isSupported
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AdSettings
import com.google.android.gms.tasks.OnFailureListener

class AdSdkInitCallback(val activity: Activity) : AppLovinSdk.SdkInitializationListener, OnFailureListener {
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        val activity = this.activity as BaseActivity
        if (configuration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
            // Only unset values are filled in, with consent false and do-not-sell true; a recorded
            // choice is left alone.
            if (AppLovinPrivacySettings.isUserConsentSet() == false) {
                AppLovinPrivacySettings.setHasUserConsent(false)
            }
            if (AppLovinPrivacySettings.isDoNotSellSet() == false) {
                AppLovinPrivacySettings.setDoNotSell(true)
            }
            val OPTION_LIMITED_DATA_USE = "LDU"
            val dataProcessingOptions = arrayOf(
                OPTION_LIMITED_DATA_USE
            )
            val country = 1
            val state = 1000
            AdSettings.setDataProcessingOptions(dataProcessingOptions, country, state)
        }
        // refresh ui
        activity.isAdsEnabled = true
        // For AdListFragment, onFragmentRefresh loads ads when its ad adapter already exists.
        for (fragment in activity.supportFragmentManager.fragments) {
            if (fragment.isAdded && fragment is BaseFragment) {
                fragment.onFragmentRefresh()
            }
        }
        // enable ad
        if (activity.adManager == null && activity.isAdsEnabled && !activity.isSupported()) {
            activity.adManager = InterstitialAdManager(activity)
        }
    }

    override fun onFailure(e: Exception) {
        HiddenActivity.`$r8$lambda$VEpGZ_lRc13jsiB_O5ww6UDWZp4`((activity as HiddenActivity), e)
    }
}
