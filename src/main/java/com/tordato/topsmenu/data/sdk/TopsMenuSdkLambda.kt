/*
 * Gathers callbacks for several unrelated libraries in one class: a player error event, a Bundle
 * reader for live playback settings, a feature result, an installation ID result and a token
 * listener. It keeps no state of its own, and each method acts only on its own arguments.
 */
package com.tordato.topsmenu.data.sdk

import android.os.Bundle
import androidx.media3.common.Bundleable
import androidx.media3.common.MediaItem
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.navigation.fragment.R
import com.garlano.mytunerlib.FilterSelectedName
import com.facebook.appevents.aam.MetadataIndexer
import com.facebook.internal.FeatureManager
import com.google.android.gms.tasks.OnSuccessListener
import com.unity3d.services.ads.token.INativeTokenGeneratorListener
import com.unity3d.services.ads.token.InMemoryTokenStorage

class TopsMenuSdkLambda() : ListenerSet.Event<AnalyticsListener>, Bundleable.Creator<MediaItem.LiveConfiguration>,
	FilterSelectedName, FeatureManager.Callback, OnSuccessListener<String>, INativeTokenGeneratorListener {
	/**
	 * The event time and error arguments are accepted but not stored.
	 */
	constructor(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) : this()

	override fun invoke(listener: AnalyticsListener) {
		listener.onPlayerErrorChanged()
	}

	override fun fromBundle_2(bundle: Bundle): MediaItem.LiveConfiguration {
		// Each missing key falls back to the fixed default written beside it, so an empty Bundle
		// still builds a configuration.
		return MediaItem.LiveConfiguration(
			bundle.getLong(MediaItem.LiveConfiguration.FIELD_TARGET_OFFSET_MS, -9223372036854775807L),
			bundle.getLong(MediaItem.LiveConfiguration.FIELD_MIN_OFFSET_MS, -9223372036854775807L),
			bundle.getLong(MediaItem.LiveConfiguration.FIELD_MAX_OFFSET_MS, -9223372036854775807L),
			bundle.getFloat(MediaItem.LiveConfiguration.FIELD_MIN_PLAYBACK_SPEED, -3.4028235E38f),
			bundle.getFloat(MediaItem.LiveConfiguration.FIELD_MAX_PLAYBACK_SPEED, -3.4028235E38f)
		)
	}

	override fun remindersChannel(value: Int) {
	}

	override fun onCompleted(enabled: Boolean) {
		// MetadataIndexer is enabled only when the feature reports true, and false leaves it as it
		// was.
		if (enabled) {
			MetadataIndexer.enable()
		}
	}

	override fun onSuccess(installationId: String) {
		R.id.logi("Starting InAppMessaging runtime with Installation ID $installationId")
	}

	override fun onReady(token: String) {
		InMemoryTokenStorage.storeToken(token)
	}
}
