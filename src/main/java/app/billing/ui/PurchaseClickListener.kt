/*
 * Starts the store purchase flow for the cached pro product when a view is clicked, and marks a
 * purchase as pending once the flow launches.
 */
package app.billing.ui

import android.view.View
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.garrilin.billing.InAppBillingActivity

class PurchaseClickListener(
    private val activity: InAppBillingActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The click is ignored until product details have been loaded and the billing manager
        // reports that it is ready.
        val productDetails = activity.billingDialog ?: return
        val client = activity.billingManager?.takeIf { it.isBillingReady } ?: return

        val pdParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()

        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(pdParams))
            .build()

        val result = client.billingClient!!.launchBillingFlow(client.activity, params)
        if (result.responseCode == BillingResponseCode.OK) {
            activity.purchasePending = true
            activity.restorePending = false
        }
    }
}
