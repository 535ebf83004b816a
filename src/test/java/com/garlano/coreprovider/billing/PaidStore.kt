package com.garlano.coreprovider.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import com.garlano.ituner.application.AppSettingsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Tests only: a store account that owns the pro upgrade, for tests of a paid user
 * (`@Config(shadows = [PaidStore::class])`). The billing stand-in's own account owns nothing.
 */
@Implements(BillingClient::class)
class PaidStore {
    @Implementation
    protected fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(
            BillingResult(BillingClient.BillingResponseCode.OK),
            listOf(Purchase(listOf(AppSettingsManager.PRO_UPGRADE), "token", false)),
        )
}
