package com.garlano.ituner.billing

import android.app.Activity
import com.garlano.coreprovider.billing.BillingModule
import timber.log.Timber

object BillingUseCase {
    /** Starts the store's purchase flow for [sku]; the module's purchase listeners hear the outcome. */
    fun triggerAppPurchase(module: BillingModule, activity: Activity, sku: String) {
        Timber.d("Purchase of %s requested", sku)
        module.purchase(activity, sku)
    }
}
