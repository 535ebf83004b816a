package com.garlano.coreprovider.billing

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.SkuDetailsResult

/**
 * The toast is posted to the UI thread, so billing callbacks on other threads can call this. The
 * argument is shown as plain text.
 */
internal fun Activity.showErrorToast(stringResource: String) =
    runOnUiThread { Toast.makeText(this, stringResource, Toast.LENGTH_SHORT).show() }

private val BillingResult.isServiceUnavailable: Boolean get() = responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
/**
 * Both result types defer to their BillingResult response code.
 */
private val ProductDetailsResult.isServiceUnavailable: Boolean get() = billingResult.isServiceUnavailable
private val SkuDetailsResult.isServiceUnavailable: Boolean get() = billingResult.isServiceUnavailable
