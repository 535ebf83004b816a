/*
 * Robolectric tests of the billing module the application holds. They cover a purchase tried
 * before the store connects, a purchase flow after it connects, and a store account that already
 * owns the pro upgrade. The listener records the sku of every purchase the module reports.
 * BillingClient.launchedFlows records the skus whose purchase flow was launched and is cleared
 * after each test. PaidStore replaces the store's purchase query in the paid test.
 */
package com.garlano.coreprovider.billing

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BillingModuleTest {
    private val heard = mutableListOf<String>()
    private val listener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(appSkuPrice: AppSkuPrice, isRestore: Boolean) {
            heard += appSkuPrice.sku
        }
    }

    @After
    fun forgetFlows() = BillingClient.launchedFlows.clear()

    @Test
    fun buyProStartsPurchaseButStoreAnswersUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The module comes from the application instance, so the test uses the same one the app
        // itself uses.
        val module = MyApplication.instance.billingModule.apply { addPurchaseListener(listener) }
        // not connected yet: no flow, the user is told
        BillingUseCase.triggerAppPurchase(module, activity, "pro_upgrade")
        assertTrue(BillingClient.launchedFlows.isEmpty())
        assertEquals(activity.getString(com.garlano.coreprovider.ads.R.string.billing_unavailable), ShadowToast.getTextOfLatestToast())

        // Idling the main looper lets the queued connection work run; after that the test expects
        // the store to be connected.
        shadowOf(Looper.getMainLooper()).idle()
        BillingUseCase.triggerAppPurchase(module, activity, "pro_upgrade")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("pro_upgrade"), BillingClient.launchedFlows)
        // Launching the flow alone does not make the app pro: the store answers without a payment,
        // so the app stays free and the listener hears nothing.
        assertTrue(AppSettingsManager.isFree())
        assertTrue(heard.isEmpty())
    }

    @Test
    @Config(shadows = [PaidStore::class])
    fun storeSetToPaidMakesAppPro() {
        MyApplication.instance.billingModule.addPurchaseListener(listener)
        // Runs the queued connection and purchase query; with PaidStore the query returns the pro
        // upgrade as owned.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppSettingsManager.isFree())
        assertEquals(listOf("pro_upgrade"), heard)
    }
}
