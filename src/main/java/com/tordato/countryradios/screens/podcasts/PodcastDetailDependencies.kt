package com.tordato.countryradios.screens.podcasts

import com.garlano.ituner.MyApplication

/** The app's analytics manager, for the detail screen. */
fun createAnalyticsManager() = MyApplication.instance.analyticsManager

/** The app's store purchases, for the detail screen. */
fun createBillingModule() = MyApplication.instance.billingModule
