package com.garlano.ituner.media.service2.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object CarModeUtils {
    /** True while the device runs its car UI (Android Auto and the like). */
    @JvmStatic
    fun isCarUiMode(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_CAR
}
