/*
 * Builds the Cast framework options from the receiver application ID in a string resource. A blank
 * ID is only logged: options are still built with it, so casting is configured but cannot reach a
 * receiver.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import emisoras.dominicanas.online.radio.R
import timber.log.Timber

class GoogleCastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val applicationId = context.getString(R.string.chromecast_app_id)
        if (applicationId.isBlank()) {
            Timber.w("Receiver application ID is not defined - casting will not work")
        }
        return CastOptions.Builder().setReceiverApplicationId(applicationId).build()
    }

    /**
     * Returning null adds no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
