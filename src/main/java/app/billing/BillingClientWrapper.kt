/*
 * Wraps the Play Billing client behind app-side parameter and callback types. BillingClientBuilder
 * makes the client, requiring a purchases listener and optionally enabling pending one-time
 * purchases. The library expects a connected client, which isReady reports, before queries and
 * purchase flows are sent. Each query method converts the app's params into the library's builders
 * and passes the callback holder through unchanged as the library listener.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * The app's handle on a Play Billing client: each call is passed on to [client] with the app's
 * params turned into the library's.
 */
class BillingClientWrapper(val client: BillingClient) {
    fun isReady(): Boolean = client.isReady

    fun startConnection(listener: BillingClientListener) {
        client.startConnection(listener)
    }

    fun endConnection() {
        client.endConnection()
    }

    fun acknowledgePurchase(params: AcknowledgeParams, callback: AckCallbackHolder) {
        // A missing token fails fast with IllegalArgumentException before any call reaches the
        // library.
        val token = params.purchaseToken
            ?: throw IllegalArgumentException("Purchase token must be set")
        client.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
            callback
        )
    }

    fun queryProductDetailsAsync(params: ProductDetailsParams, callback: ProductDetailsCallbackHolder) {
        // Each app Product becomes a library product with the same id and type, and the list keeps
        // its order.
        val products = params.productList.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.productId)
                .setProductType(it.productType)
                .build()
        }
        client.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder().setProductList(products).build(),
            callback
        )
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, callback: QueryPurchasesCallbackHolder) {
        // Only the product type is carried over. The library class is fully qualified because the
        // app's own QueryPurchasesParams has the same simple name.
        client.queryPurchasesAsync(
            com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType(params.productType)
                .build(),
            callback
        )
    }

    /**
     * Returns the library's result for starting the flow; the purchase outcome arrives later at
     * the listener given to BillingClientBuilder.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
        client.launchBillingFlow(activity, params)
}

/** Builds a [BillingClientWrapper]; [listener] receives the purchase updates. */
class BillingClientBuilder(private val context: Context) {
    var listener: PurchasesUpdatedListener? = null
    var pendingPurchasesParams: PendingPurchasesBuilder? = null

    fun build(): BillingClientWrapper {
        // Building without a listener throws IllegalArgumentException, so no client is created
        // without a place to deliver purchase updates.
        val purchasesListener = listener
            ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        val builder = BillingClient.newBuilder(context).setListener(purchasesListener)
        // Pending purchases are enabled only when a PendingPurchasesBuilder was set.
        pendingPurchasesParams?.let { builder.enablePendingPurchases(it.build()) }
        return BillingClientWrapper(builder.build())
    }
}

/** Connection callbacks of [BillingClientWrapper.startConnection]. */
interface BillingClientListener : BillingClientStateListener

/** Pending purchases are enabled for one-time products. */
class PendingPurchasesBuilder {
    fun build(): PendingPurchasesParams =
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
}
