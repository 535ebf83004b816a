/*
 * Keeps the state of Play Billing one-time products in thread-safe collections: cached product
 * details, the set of owned product ids and the purchase listeners. Setup callbacks start a
 * main-dispatcher coroutine that fills `details` before it queries owned purchases. Restored and
 * new purchases both go through `handlePurchases`, which reads `details` for prices, grows `owned`
 * and notifies listeners. `purchase` needs both `isInitialized` and cached details for the
 * product. A dropped connection only clears the flag, and the next purchase attempt reconnects.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.billing.model.AppSkuPrice
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Posts the toast to the activity's UI thread so billing callbacks can call it; the parameter
 * takes text that is already resolved, not a resource id.
 */
internal fun Activity.showErrorToast(stringResource: String) =
    runOnUiThread { Toast.makeText(this, stringResource, Toast.LENGTH_SHORT).show() }

/**
 * The three views reduce a result to the same SERVICE_UNAVAILABLE check on its `BillingResult`.
 */
private val BillingResult.isServiceUnavailable: Boolean get() = responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
private val ProductDetailsResult.isServiceUnavailable: Boolean get() = billingResult.isServiceUnavailable
private val SkuDetailsResult.isServiceUnavailable: Boolean get() = billingResult.isServiceUnavailable

/**
 * The app's one-time products on Play Billing. It connects at once, loads the details of
 * [productIds], then restores what the account owns. Listeners hear every bought product.
 */
class BillingModuleImpl(context: Context, private val productIds: List<String>) :
    BillingModule, BillingClientStateListener, PurchasesUpdatedListener {

    private val client = BillingClient.newBuilder(context.applicationContext)
        .setListener(this).enablePendingPurchases().build()
    /**
     * `SupervisorJob` keeps one failed coroutine from cancelling the scope; on Main, restore
     * notifications reach listeners on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Copy-on-write lets listeners add or remove themselves while being notified; adding the same
     * listener twice has no effect.
     */
    private val listeners = CopyOnWriteArraySet<BillingModule.PurchaseListener>()
    /**
     * Filled only by a successful setup query and never cleared; reconnects overwrite entries by
     * product id.
     */
    private val details = ConcurrentHashMap<String, ProductDetails>()
    /**
     * Only ever grows; disconnects and failed queries never remove ids.
     */
    private val owned: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Written from setup and disconnect callbacks or the coroutine, and read in `purchase`, so
     * writes must be visible across threads.
     */
    @Volatile
    override var isInitialized = false
        private set

    init {
        client.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A failed setup is not retried here; the next `purchase` call starts the connection
        // again.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Timber.w("Billing setup failed: %d %s", billingResult.responseCode, billingResult.debugMessage)
            return
        }
        scope.launch {
            val products = productIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it).setProductType(BillingClient.ProductType.INAPP).build()
            }
            val detailsResult = client.queryProductDetails(
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
            )
            // A null list still sets the flag, leaving `details` without entries, so `purchase`
            // still refuses each product id that has no details.
            if (detailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                detailsResult.productDetailsList?.forEach { details[it.productId] = it }
                isInitialized = true
            } else {
                Timber.w("Product details failed (service unavailable: %s)", detailsResult.isServiceUnavailable)
            }
            // The restore runs even if the details query failed; prices then fall back to 0 and an
            // empty currency code.
            val purchasesResult = client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            )
            if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchasesResult.purchasesList, isRestore = true)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        isInitialized = false
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // A null purchase list is treated as no purchases.
            BillingClient.BillingResponseCode.OK -> handlePurchases(purchases.orEmpty(), isRestore = false)
            BillingClient.BillingResponseCode.USER_CANCELED -> Timber.d("Purchase cancelled")
            else -> Timber.w("Purchase failed: %d %s", billingResult.responseCode, billingResult.debugMessage)
        }
    }

    private fun handlePurchases(purchases: List<Purchase>, isRestore: Boolean) {
        for (purchase in purchases) {
            // Pending and unspecified purchases are skipped entirely: they are not acknowledged,
            // not owned and not reported.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            // Acknowledgement is fire-and-forget; its result is only logged, and ownership and
            // listeners are updated whatever it returns.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                client.acknowledgePurchase(params) { Timber.d("Acknowledged: %d", it.responseCode) }
            }
            // One purchase can cover several products, and each gets its own notification. Every
            // successful setup replays the restore, so listeners may hear the same product more
            // than once.
            for (sku in purchase.products) {
                owned += sku
                val offer = details[sku]?.oneTimePurchaseOfferDetails
                // A product with no cached details gives, for example, AppSkuPrice("x", 0, "").
                val price = AppSkuPrice(sku, offer?.priceAmountMicros ?: 0, offer?.priceCurrencyCode.orEmpty())
                listeners.forEach { it.onAppPurchased(price, isRestore) }
            }
        }
    }

    /**
     * Covers only purchases this instance has seen since it was created.
     */
    override fun isPurchased(sku: String) = sku in owned

    override fun purchase(activity: Activity, sku: String) {
        val productDetails = details[sku]
        // Nothing is queued: the user gets a toast and must try again after the reconnect started
        // here.
        if (!isInitialized || productDetails == null) {
            if (!isInitialized) client.startConnection(this)
            activity.showErrorToast(activity.getString(R.string.billing_unavailable))
            return
        }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build())
        ).build()
        val result = client.launchBillingFlow(activity, params)
        // Only SERVICE_UNAVAILABLE shows a toast here; other launch response codes are not
        // reported by this method.
        if (result.isServiceUnavailable) activity.showErrorToast(activity.getString(R.string.billing_unavailable))
    }

    override fun addPurchaseListener(listener: BillingModule.PurchaseListener) {
        listeners += listener
    }

    override fun removePurchaseListener(listener: BillingModule.PurchaseListener) {
        listeners -= listener
    }
}
