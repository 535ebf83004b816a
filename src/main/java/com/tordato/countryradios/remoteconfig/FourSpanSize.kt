/*
 * A GetContentAdsSpanSize that always returns 4, ignoring both resources and everyOther.
 */
package com.tordato.countryradios.remoteconfig

import android.content.res.Resources
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize

class FourSpanSize : GetContentAdsSpanSize {
    override fun invoke(resources: Resources, everyOther: Boolean): Int = 4
}
