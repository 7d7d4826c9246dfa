/*
 * Keeps the app's pro-upgrade state in step with a billing client wrapper. runWhenConnected
 * creates and connects billingClient and sends pushed purchase updates to purchaseResultSink.
 * queryPurchases fetches owned in-app purchases and hands them to that same sink. processPurchases
 * grants pro through handlePurchase, or clears it when no completed pro purchase is found while a
 * Wi-Fi or cellular network is up. Each asynchronous client call becomes a suspend call through a
 * CompletableDeferred placed in a callback holder and awaited on Dispatchers.IO, and the query
 * methods return early or null until billingClient is ready.
 */
package app.billing.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.billing.AckCallbackHolder
import app.billing.AcknowledgeParams
import app.billing.BillingClientBuilder
import app.billing.BillingClientListener
import app.billing.BillingClientWrapper
import app.billing.PendingPurchasesBuilder
import app.billing.ProductDetails
import app.billing.ProductDetailsCallbackHolder
import app.billing.ProductDetailsParams
import app.billing.ProductDetailsResult
import app.billing.PurchasesResult
import app.billing.QueryPurchasesCallbackHolder
import app.billing.QueryPurchasesParams
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.isSupported
import app.menu.dispatch.sendLocalAction
import app.ui.songs.BaseActivity
import app.util.Logger2
import app.util.SettingsStore
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BillingManager(val appContext: BaseActivity,
                     private val purchaseResultSink: BaseActivity) {
    /**
     * Null until runWhenConnected builds it, and null again after destroy; the query methods check
     * isBillingReady before they use it.
     */
    var billingClient: BillingClientWrapper? = null

    /** The activity that launches the billing flow. */
    val activity: BaseActivity
        get() = appContext

    suspend fun processPurchases(purchases: List<Purchase>): Unit {
        var isPurchaseFound = false
        purchases.forEach { purchase ->
            purchase.products.forEach { sku ->
                if (sku == "spiral_player.upgrade_to_pro") {
                    // Only purchase state 1 grants pro; any other state of the pro product is
                    // logged as pending and reported to analytics, and it does not set
                    // isPurchaseFound.
                    if (purchase.purchaseState == 1) {
                        isPurchaseFound = true
                        handlePurchase(purchase)
                    } else {
                        Logger2.debug("BillingManager", "Received a pending purchase of Product: $sku")
                        try {
                            FirebaseAnalytics.getInstance(appContext)
                                .logEvent("pending_pro_purchase", null)
                        } catch (e: Exception) {
                            // analytics failures are ignored
                        }
                    }
                }
            }
        }
        // Reached when no completed pro purchase was seen, including for an empty list, and only
        // when isSupported(appContext) is true.
        if (!isPurchaseFound && isSupported(appContext)) {
            Logger2.warn("BillingManager", "isProVersion = true, isPurchaseFound = false")
            try {
                FirebaseAnalytics.getInstance(appContext)
                    .logEvent("invalid_pro_purchase", null)
            } catch (e: Exception) {
                // analytics failures are ignored
            }
            // A missing connectivity service, no capabilities for the active network, a network
            // with neither Wi-Fi nor cellular transport, or any exception all return without
            // touching the stored state, so an offline check never removes pro.
            try {
                val connectivityManager: ConnectivityManager = appContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return
                // the pro state is only dropped while a network connection is available
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return
                }
            } catch (e: Exception) {
                Logger2.logException(e)
                return
            }
            Logger2.debug("BillingManager", "Removing pro purchase state")
            // Both the in-memory isPro flag and the persisted "upgrade_to_pro" preference are
            // cleared, but only when the application object is available.
            if (appContext.getMainApplication() != null) {
                appContext.getMainApplication()?.isPro = false
                val editor = SettingsStore.preferences?.edit()
                editor?.putBoolean("upgrade_to_pro", false)
                editor?.apply()
            }
        }
    }

    /**
     * Grants pro locally before acknowledging, so the local state stays set even if
     * acknowledgement fails. Returns true for an already acknowledged purchase, otherwise true
     * only when the acknowledge call returns response code 0, and false when billingClient is
     * null.
     */
    suspend fun handlePurchase(purchase: Purchase): Boolean {
        appContext.getMainApplication()?.let { application ->
            application.isPro = true
            val editor = SettingsStore.preferences?.edit()
            editor?.putBoolean("upgrade_to_pro", true)
            editor?.apply()
            application.sendLocalAction(
                "com.garrilin.broadcast.app_upgrade_status"
            )
        }
        if (purchase.isAcknowledged) {
            return true
        }
        val builder = AcknowledgeParams.Builder()
        builder.purchaseToken = purchase.purchaseToken
        // The callback holder completes the deferred and await suspends until then; a missing
        // client yields null, which the final check turns into false.
        val billingResult = withContext(Dispatchers.IO) {
            val client = billingClient ?: return@withContext null
            val token = builder.purchaseToken
                ?: throw IllegalArgumentException("Purchase token must be set")
            val params = AcknowledgeParams()
            params.purchaseToken = token
            val deferred = CompletableDeferred<BillingResult>()
            val callback = AckCallbackHolder()
            callback.deferred = deferred
            client.acknowledgePurchase(params, callback)
            deferred.await()
        }

        // Acknowledgement result
        return billingResult != null && billingResult.responseCode == 0
    }

    /**
     * Returns the details of the single pro in-app product, or null when billing is not ready,
     * when the response code is not 0, or when the product is not in the returned list.
     */
    suspend fun queryProProductDetails(): ProductDetails? {
        if (!isBillingReady) {
            return null
        }
        val productList = listOf(
            ProductDetailsParams.Product("spiral_player.upgrade_to_pro", "inapp"))
        val paramsBuilder = ProductDetailsParams.Builder()
        if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }
        // The set collapses repeated types, so a list with only one product type gives size 1 and
        // passes.
        val productTypes = HashSet<String>()
        for (product in productList) {
            productTypes.add(product.productType)
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        paramsBuilder.productList = productList.toList()
        val result = withContext(Dispatchers.IO) {
            // The non-null assertion relies on the isBillingReady check above having seen a
            // client.
            val client = billingClient!!
            if (paramsBuilder.productList == null) {
                throw IllegalArgumentException("Product list must be set to a non empty list.")
            }
            val params = ProductDetailsParams(paramsBuilder)
            val deferred = CompletableDeferred<ProductDetailsResult>()
            val callback = ProductDetailsCallbackHolder()
            callback.deferred = deferred
            client.queryProductDetailsAsync(params, callback)
            deferred.await()
        }
        val billingResult = result.billingResult
        val productDetailsList = result.productDetailsList
        if(billingResult.responseCode == 0) {
            for (productDetails in productDetailsList) {
                if (productDetails.productId == "spiral_player.upgrade_to_pro") {
                    return productDetails
                }
            }
        }
        return null
    }

    /**
     * Passes the billing result and purchase list to purchaseResultSink.onPurchasesUpdated, the
     * same sink that is set as the client's listener, so queried purchases and pushed purchases
     * take one path.
     */
    suspend fun queryPurchases() {
        if (!isBillingReady) {
            return
        }
        val result = withContext(Dispatchers.IO) {
            val client = billingClient!!
            val paramsBuilder = QueryPurchasesParams.Builder()
            paramsBuilder.productType = "inapp"
            val params = paramsBuilder.build()
            val deferred = CompletableDeferred<PurchasesResult>()
            val callback = QueryPurchasesCallbackHolder()
            callback.deferred = deferred
            client.queryPurchasesAsync(params, callback)
            deferred.await()
        }
        purchaseResultSink.onPurchasesUpdated(
            result.billingResult, result.purchasesList)
    }

    suspend fun queryPurchasesAsync() {
        queryPurchases()
    }

    /**
     * Runs the runnable when setup finishes, whatever the result, and also on disconnect. It can
     * therefore run more than once, and it can run while the client is not ready.
     */
    class SetupListener(private val runnable: Runnable?) : BillingClientListener {
        override fun onBillingServiceDisconnected() {
            runnable?.run()
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            runnable?.run()
        }
    }

    /**
     * When the client is not ready, a new client is built and connected and the runnable runs
     * later from SetupListener; otherwise it runs at once on the calling thread.
     */
    fun runWhenConnected(runnable: Runnable) {
        if (!isBillingReady) {
            if (isBillingReady) {
                billingClient?.endConnection()
                billingClient = null
            }
            val builder = BillingClientBuilder(appContext)
            builder.listener = purchaseResultSink
            builder.pendingPurchasesParams = PendingPurchasesBuilder()
            billingClient = builder.build()
            billingClient?.startConnection(
                SetupListener(runnable)
            )
        } else {
            runnable.run()
        }
    }

    val isBillingReady: Boolean
        get() = billingClient?.isReady() == true

    /**
     * Ends the connection and drops the client, so the next runWhenConnected builds a fresh one.
     */
    fun destroy() {
        billingClient?.endConnection()
        billingClient = null
    }
}
