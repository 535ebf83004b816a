package com.garlano.coreprovider.billing

import android.app.Activity
import com.garlano.coreprovider.billing.model.AppSkuPrice

/** The app's store purchases: what the account owns, the purchase flow, and who hears of it. */
interface BillingModule {

    /** Called on the main thread for every bought product; [isRestore] when found already owned. */
    interface PurchaseListener {
        fun onAppPurchased(appSkuPrice: AppSkuPrice, isRestore: Boolean)
    }

    /** True once the store is connected and the products' details are loaded. */
    val isInitialized: Boolean

    fun isPurchased(sku: String): Boolean

    fun purchase(activity: Activity, sku: String)

    fun addPurchaseListener(listener: PurchaseListener)

    fun removePurchaseListener(listener: PurchaseListener)
}
