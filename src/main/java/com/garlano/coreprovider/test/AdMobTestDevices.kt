package com.garlano.coreprovider.test

import android.content.Context
import com.garlano.coreprovider.ads.R

object AdMobTestDevices {
    /** The hashed ids of the devices that get test ads (resource array admob_test_devices). */
    fun getTestDevices(context: Context): List<String> = context.resources.getStringArray(R.array.admob_test_devices).toList()
}
