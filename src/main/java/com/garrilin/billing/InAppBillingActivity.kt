/*
 * Shows an upgrade screen that lists features, offers a purchase button and a restore button, and
 * reports the outcome of either flow. Billing results arrive through the overridden
 * onPurchasesUpdated, which acts only while purchasePending or restorePending is set and otherwise
 * hands the update to BaseActivity. A purchase of the pro product is passed to handlePurchase on
 * lifecycleScope, which acknowledges it through playbackManager, shows the result and clears both
 * flags. Product details are queried only after playbackManager reports a ready connection.
 */
package com.garrilin.billing

import app.ui.songs.BaseActivity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.ProductDetails
import app.billing.ui.BillingManager
import app.billing.ui.FeatureListAdapter
import app.billing.ui.PurchaseClickListener
import app.billing.ui.queryProDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.garrilin.R
import app.databinding.AlbumDetailBinding
import app.menu.dispatch.showToastRes
import kotlinx.coroutines.launch
import app.util.AppUtil

class InAppBillingActivity : BaseActivity() {
    lateinit var viewBinding: AlbumDetailBinding
    var billingDialog: ProductDetails? = null

    /** The billing manager that BaseActivity made for this screen. */
    val billingManager: BillingManager?
        get() = playbackManager

    /**
     * True while a purchase started here awaits its result; together with restorePending it
     * decides whether onPurchasesUpdated handles an update or defers to BaseActivity.
     */
    var purchasePending = false
    var restorePending = false
    companion object {
        const val NONE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = AlbumDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.getRoot())

        setSupportActionBar(viewBinding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.upgrade_to_pro)

        if (AppUtil.getCastContext(this) != null) {
            viewBinding.titleView.visibility = View.VISIBLE
        } else {
            viewBinding.titleView.visibility = View.GONE
        }

        Glide.with(this)
            .asDrawable()
            .load(R.drawable.ic_about_icon)
            .into(viewBinding.coverImage)

        viewBinding.trackList.layoutManager = LinearLayoutManager(this)
        viewBinding.trackList.adapter = FeatureListAdapter(this)
        viewBinding.shuffleButton.setOnClickListener(PurchaseClickListener(this))
        viewBinding.playButton.setOnClickListener {
            lifecycleScope.launch { restoreFlow() }
        }

        // Shown before the connection callback, so the screen signals work while runWhenConnected
        // waits to query product details.
        showLoadingDialog()

        // With a null playbackManager no product details are ever queried.
        playbackManager?.runWhenConnected {
            lifecycleScope.launch {
                queryProDetails(this@InAppBillingActivity)
            }
        }
    }

    /**
     * Runs in lifecycleScope for each matching purchase; every path dismisses the loading dialog
     * and clears both pending flags, so later updates fall back to BaseActivity.
     */
    private suspend fun handlePurchase(purchase: Purchase) {
        showLoadingDialog()

        // Purchase retrieved from the PurchasesUpdatedListener.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.purchase_pending)
                .setPositiveButton(R.string.ok, null)
                .show()
            dismissLoadingDialog()
            purchasePending = false
            restorePending = false
            return
        }

        // Purchase state is PURCHASED
        val acknowledged: Boolean? = playbackManager?.handlePurchase(purchase)
        // A null result (no manager) counts the same as false: the failure dialog is shown and the
        // screen stays open.
        if (acknowledged == true) {
            if (purchasePending) {
                showToastRes(R.string.pro_success)
                finish()
            }
            // The flags are checked separately, so the toast names the flow that asked for the
            // update.
            if (restorePending) {
                showToastRes(R.string.purchase_restore)
                finish()
            }
        } else {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.purchase_failed)
                .setPositiveButton(R.string.ok, null)
                .show()
        }
        dismissLoadingDialog()
        purchasePending = false
        restorePending = false
    }


    /**
     * Queries the existing purchases; the results arrive in [onPurchasesUpdated].
     */
    suspend fun restoreFlow() {
        // Clearing purchasePending means a PURCHASED result shows the restore toast, not the
        // purchase one.
        purchasePending = false
        restorePending = true
        playbackManager?.queryPurchases()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (!purchasePending && !restorePending) {
            return super.onPurchasesUpdated(billingResult, purchases)
        }
        val responseCode = billingResult.responseCode

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            var marked = false
            for (purchase in purchases) {
                purchase.products.forEach {
                    // Only this product id is handled; other owned products are skipped, so a
                    // restore that finds none of them reaches the dialog below.
                    if (it == "spiral_player.upgrade_to_pro") {
                        lifecycleScope.launch {
                            handlePurchase(purchase)
                        }
                        marked = true
                    }
                }
            }
            // For a purchase with no match nothing is shown and purchasePending stays set; for a
            // restore the dialog lets the user close or retry.
            if (!marked && restorePending) {
                restorePending = false
                AlertDialog.Builder(this)
                    .setTitle(R.string.purchase_restore_title)
                    .setMessage(R.string.purchase_pending_not)
                    .setPositiveButton(R.string.close, null)
                    .setNeutralButton(R.string.restore) { _, _ ->
                        lifecycleScope.launch { restoreFlow() }
                    }
                    .show()
            }
            return
        }

        // Any other failure, including OK with a null list, shows an error toast unless the user
        // cancelled; the pending flags stay as they were.
        if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            showToastRes(R.string.billing_error)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return false
    }
}
