/*
 * Defines the app-side parameter and result types used by the billing wrapper. Each callback
 * holder bridges a library listener to coroutines: the listener completes whatever
 * CompletableDeferred is stored in deferred, so a coroutine awaiting it resumes with the result.
 * Product details and purchase results are wrapped into ProductDetailsResult or PurchasesResult.
 * ProductDetailsParams and QueryPurchasesParams.Builder throw IllegalArgumentException when their
 * required field is absent.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CompletableDeferred

/**
 * Lets code in this package refer to the library's ProductDetails under a short name.
 */
typealias ProductDetails = com.android.billingclient.api.ProductDetails

/** Acknowledges the purchase with [purchaseToken]. */
class AcknowledgeParams {
    var purchaseToken: String? = null

    class Builder {
        var purchaseToken: String? = null
    }
}

/** Completes [deferred] with the acknowledgement result. */
class AckCallbackHolder : AcknowledgePurchaseResponseListener {
    var deferred: CompletableDeferred<BillingResult>? = null

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        // With no deferred set, the result is dropped. A second complete on the same deferred is
        // ignored, because CompletableDeferred keeps its first value.
        deferred?.complete(billingResult)
    }
}

/** The products whose details are queried. */
class ProductDetailsParams(builder: Builder) {
    /**
     * Only null is rejected at construction; an empty list passes this check.
     */
    val productList: List<Product> = builder.productList
        ?: throw IllegalArgumentException("Product list must be set to a non empty list.")

    class Product(val productId: String, val productType: String)

    class Builder {
        var productList: List<Product>? = null
    }
}

class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>
)

/** Completes [deferred] with the queried product details. */
class ProductDetailsCallbackHolder : ProductDetailsResponseListener {
    var deferred: CompletableDeferred<ProductDetailsResult>? = null

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // The library's list is stored in the result as given.
        deferred?.complete(ProductDetailsResult(billingResult, productDetailsList))
    }
}

/** The owned purchases of [productType] are queried. */
class QueryPurchasesParams(val productType: String) {
    class Builder {
        var productType: String? = null

        /**
         * Fails with IllegalArgumentException when productType was never set.
         */
        fun build(): QueryPurchasesParams =
            QueryPurchasesParams(productType ?: throw IllegalArgumentException("Product type must be set"))
    }
}

class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)

/** Completes [deferred] with the owned purchases. */
class QueryPurchasesCallbackHolder : PurchasesResponseListener {
    var deferred: CompletableDeferred<PurchasesResult>? = null

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        deferred?.complete(PurchasesResult(billingResult, purchases))
    }
}
