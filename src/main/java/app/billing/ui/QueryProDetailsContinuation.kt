/*
 * Loads the pro product details for the purchase click, then shows the one-time price, or a
 * non-cancelable dialog that closes the activity if the store is unreachable.
 */
package app.billing.ui

import androidx.appcompat.app.AlertDialog
import com.garrilin.R
import com.garrilin.billing.InAppBillingActivity

suspend fun queryProDetails(activity: InAppBillingActivity) {
    activity.billingDialog = activity.billingManager?.queryProProductDetails()
    val details = activity.billingDialog // <- read from a local val
    if (details != null) {
        val offer = details.oneTimePurchaseOfferDetails
        if (offer != null) {
            activity.viewBinding.priceText.text =
                activity.getString(R.string.one_time_purchase) + " " + offer.formattedPrice
        }
    } else {
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(R.string.problem_connecting_to_the_store)
            .setPositiveButton(R.string.dismiss) { _, _ -> activity.finish() }
            .show()
    }
    // This runs on both branches, so the loading dialog is dismissed whether or not details
    // arrived.
    activity.dismissLoadingDialog()
}
