/*
 * Finds the receiver registered for ACTION_MY_PACKAGE_REPLACED, requires exactly one
 * StoreUpdateReceiver among the receivers, calls it directly and checks that the application is
 * CountryRadiosApplication.
 */
package com.tordato.countryradios.receivers

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreUpdateReceiverTest {
    @Test
    fun appUpdateRunsTheReceiverInTheStartedApp() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
        val receiver = shadowOf(app).getReceiversForIntent(intent).single { it is StoreUpdateReceiver }
        receiver.onReceive(app, intent)
        assertTrue(app is com.tordato.countryradios.CountryRadiosApplication)
    }
}
