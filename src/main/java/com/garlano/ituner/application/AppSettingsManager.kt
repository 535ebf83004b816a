package com.garlano.ituner.application

import com.garlano.ituner.MyApplication

object AppSettingsManager {
    const val PRO_UPGRADE = "pro_upgrade"

    /** Free until the store reports the pro upgrade as bought; nothing else makes the app paid. */
    fun isFree(): Boolean = !MyApplication.instance.billingModule.isPurchased(PRO_UPGRADE)
}
