/*
 * Decides from a remote config flag whether to start or disable the TopsMenu SDK, passing consent
 * choices on to its init call. changeConsent picks a case and calls updateSdkState, which reads
 * the flag again before acting. Both do nothing until the flag has been fetched from the remote
 * source.
 */
package com.tordato.topsmenu.data

import android.app.Application
import com.tordato.topsmenu.data.sdk.TopsMenuSdk
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class TopsMenuResource(
	private val application: Application,
) : TopsMenuDataSource {
	private val sdk: TopsMenuSdk by lazy {
		TopsMenuSdk()
	}

	override fun changeConsent(
		init: Boolean,
		hasLocationConsent: Boolean,
		hasToChangeConsent: Boolean,
		disableEq: Boolean,
	) {
		val shouldInitSdk = remoteShouldInitSdk() ?: return

		when {
			// Do not init anything
			!shouldInitSdk -> updateSdkState(init, false)

			// When consent must change but disableEq is false, nothing is called.
			hasToChangeConsent -> when {
				disableEq -> updateSdkState(init, hasLocationConsent)
			}

			!hasToChangeConsent && shouldInitSdk -> updateSdkState(init, hasLocationConsent)
		}
	}

	fun updateSdkState(
		init: Boolean,
		hasLocationConsent: Boolean,
	) {
		val shouldInitSdk = remoteShouldInitSdk() ?: return

		if (shouldInitSdk) {
			// Location consent and init are each mapped to fixed codes that the SDK receives as
			// given.
			val privacyPolicy = if (hasLocationConsent) {
				2
			} else {
				1
			}
			val consentStates = if (init) {
				listOf(2)
			} else {
				listOf(1)
			}
			sdk.init(
				application = application,
				privacyPolicy = privacyPolicy,
				consentStates = consentStates,
			)
		} else {
			sdk.disable(
				application = application
			)
		}
	}

	companion object {
		/**
		 * Get remote rule for TopsMenu SDK init.
		 * Return whether SDK should be initialized.
		 * Returns null if remote config has not been fetched yet
		 */
		@JvmStatic
		fun remoteShouldInitSdk(): Boolean? = FirebaseRemoteConfig.getInstance().run {
			val allValues = all
			val value = getValue("INIT_TOPS_MENU_SDK")
			// A missing key or a value from defaults gives null, so callers wait for a real remote
			// fetch.
			if (!allValues.containsKey("INIT_TOPS_MENU_SDK") || value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
				null
			} else {
				value.asBoolean()
			}
		}
	}
}
