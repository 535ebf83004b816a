package com.tordato.countryradios.screens.regions.detail

import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2

/** The app's analytics manager, for the region detail's lazy property. */
fun analyticsManagerInitializer(): AnalyticsManager2 = MyApplication.instance.analyticsManager

/** The app's billing module, for the region detail's lazy property. */
fun billingModuleInitializer(): BillingModule = MyApplication.instance.billingModule
