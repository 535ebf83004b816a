package com.garlano.coreprovider.test

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.Settings
import java.security.MessageDigest

object AdMobTestDevices {
    /** In a debuggable build, this device as AdMob names test devices: MD5 of ANDROID_ID, upper-case hex. */
    @SuppressLint("HardwareIds")
    fun getTestDevices(context: Context): List<String> {
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0) return emptyList()
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: return emptyList()
        return listOf(MessageDigest.getInstance("MD5").digest(androidId.toByteArray()).joinToString("") { "%02X".format(it) })
    }
}
