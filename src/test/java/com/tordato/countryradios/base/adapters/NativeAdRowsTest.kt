/*
 * Checks where HomeTabItemAdapter places ad rows among 25 radios, with view type 0 marking an ad
 * row. A free user gets ad rows at positions 12 and 25. Once the billing module has restored the
 * user's purchases, there are none. PaidStore is installed as a shadow for that test.
 */
package com.tordato.countryradios.base.adapters

import android.os.Looper
import com.garlano.coreprovider.billing.PaidStore
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NativeAdRowsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Radios with ids 1 to 25, each ranked by its id and with an empty image.
     */
    private val radios = (1L..25L).map { Radio(it, "Radio $it", "", 1, 1, 1, ",1,", "", false, it.toInt()) }

    private fun adRows() = HomeTabItemAdapter<Radio>(3).run {
        // The rows are counted by view type after the items are set.
        setItems(app, radios)
        (0 until itemCount).filter { getItemViewType(it) == 0 }
    }

    @Test
    @Config(shadows = [PaidStore::class])
    fun listsHoldAdRowsAtTheirPositionsForFreeUsersOnly() {
        // Twenty-five radios plus two ad rows give 27 rows, and the ads sit at 12 and 25.
        assertEquals(listOf(12, 25), adRows())

        // paid once the store's purchases are restored
        app.billingModule
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<Int>(), adRows())
    }
}
