/*
 * Handles mini player taps using the host fragment's activity and billing module; requireActivity
 * throws if the fragment is not attached.
 */
package com.tordato.countryradios.common

import android.view.View
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.utils.Utils

// Opens the equalizer for paid users, otherwise starts the pro upgrade purchase.
class MiniPlayerClickListener(private val fragment: MiniPlayerFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        // This runs on every click, so the branch follows the current settings value.
        if (!AppSettingsManager.isFree()){
            Utils.showEqualizerDialog(fragment.requireActivity())
        } else {
            // The cast throws ClassCastException if the fragment's billingModule is not a
            // BillingModule.
            BillingUseCase.triggerAppPurchase(
                fragment.billingModule as BillingModule,
                fragment.requireActivity(),
                "pro_upgrade"
            )
        }
    }

}
