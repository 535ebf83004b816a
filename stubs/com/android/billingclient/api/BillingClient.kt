// Stand-in for Google Play Billing (com.android.billingclient:billing-ktx 7), which is not served
// here: only the members the app calls. It plays a store account that owns nothing, and every
// purchase flow ends as cancelled, so the app stays free.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(val products: List<String>, val purchaseToken: String, val isAcknowledged: Boolean) {
    val purchaseState = PurchaseState.PURCHASED

    object PurchaseState { const val PURCHASED = 1 }
}

/** The stand-in has no price list, so no product carries a one-time offer. */
class ProductDetails internal constructor(val productId: String) {
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = null

    class OneTimePurchaseOfferDetails(val priceAmountMicros: Long, val priceCurrencyCode: String)
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String) {
        class Builder {
            private var id = ""
            fun setProductId(productId: String) = apply { id = productId }
            /**
             * The product type is ignored, so in-app products and subscriptions are treated alike
             * here, unlike Play Billing.
             */
            fun setProductType(productType: String) = this
            fun build() = Product(id)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var list = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList }
        fun build() = QueryProductDetailsParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor() {
    class Builder {
        fun setProductType(productType: String) = this
        fun build() = QueryPurchasesParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            fun build() = ProductDetailsParams(details!!)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var list = emptyList<ProductDetailsParams>()
        fun setProductDetailsParamsList(params: List<ProductDetailsParams>) = apply { list = params }
        fun build() = BillingFlowParams(list)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)
class SkuDetailsResult(val billingResult: BillingResult)
class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

/** billing-ktx: every asked product is on sale. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) = ProductDetailsResult(
    BillingResult(BillingClient.BillingResponseCode.OK), params.productList.map { ProductDetails(it.productId) })

/** billing-ktx: what the account owns. */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = suspendCoroutine { continuation ->
    queryPurchasesAsync(params) { result, purchases -> continuation.resume(PurchasesResult(result, purchases)) }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
    }

    object ProductType { const val INAPP = "inapp" }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Setup always finishes with OK on the next main-loop turn, and
        // onBillingServiceDisconnected is never called; the library can report errors and
        // disconnects.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    /** Records the flow; the user never completes it here, so it ends as cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows += params.productDetailsParamsList.map { it.productDetails.productId }
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    /** The account owns nothing. */
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), emptyList()) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Acknowledgement always answers OK, whatever the token, while Play Billing checks it
        // against a real purchase.
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    companion object {
        /** Product ids of the purchase flows launched so far. */
        val launchedFlows = mutableListOf<String>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
