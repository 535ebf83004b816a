/*
 * Robolectric test that the non-GDPR consent screen shows the app's name as its title and finishes
 * once the yes button is tapped; it reaches the views through the activity's binding.
 */
package com.garlano.coreprovider.ads.notgdpr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NotGdprConsentActivityTest {
    @Test
    fun opensWithAppNameAndContinues() {
        val activity = Robolectric.buildActivity(NotGdprConsentActivity::class.java).setup().get()
        assertEquals("Country Radios", activity.binding.tvTitle.text.toString())

        activity.binding.btnConsentYes.performClick()
        assertTrue(activity.isFinishing)
    }
}
