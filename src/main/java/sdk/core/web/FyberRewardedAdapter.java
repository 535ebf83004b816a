/*
 * Sits between the Fyber rewarded SDK and the client's own RewardedListener. The adapter hands its
 * internal Listener to the SDK, and the Listener passes every event on to the client listener
 * taken from the config, after any internal handling of its own. When an ad becomes available, the
 * Listener builds an AdInfo2 and an event listener and keeps that listener in adCallback for later
 * show, click and hide events. Events that arrive before onAvailable reach only the client
 * listener, since adCallback is still null then.
 */
package sdk.core.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

public class FyberRewardedAdapter extends AdAdapter<FyberRewardedAd> {

    public final RewardedListener clientListener;

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * setupListeners is called.
     */
    public final RewardedListener internalListener = new Listener(this);

    public AdListener2 adCallback;

    public FyberRewardedAdapter(@NonNull AdConfig config) {
        super(config);

        // The config's ad object must be a RewardedListener or null; any other type makes this
        // cast throw.
        clientListener = (RewardedListener) config.getAdObject();

        setupListeners();
    }

    @Nullable
    @Override
    public Object getCallbackObject() {
        return internalListener;
    }

    @NonNull
    @Override
    public AdInfo2 createAdInfo(FyberRewardedAd adRef, String requestId, Object adObj) {
        AdInfo2 info = new AdInfo2(AdSdk.FYBER, adRef, AdFormat.REWARDED, adRef.getPlacementId());
        // The requestId argument is stored as the request id. onAvailable passes null here and
        // sets the request id separately.
        info.setRequestId(requestId);
        return info;
    }

    @Override
    public void release() {

    }

    @Override
    public void attachFullScreenCallback() {

    }

    public static class Listener implements RewardedListener {

        private final FyberRewardedAdapter owner;

        public Listener(FyberRewardedAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onAvailable(@NonNull String requestId) {
            owner.refresh();
            AdInfo2 info = owner.createAdInfo(owner.adRef.get(), null, null);
            info.setRequestId(requestId);

            // A new event listener is built on every availability, replacing the one from any
            // earlier load.
            owner.eventListener = new AdListenerBuilder().build(
                    new AdListenerArgs(
                            owner.mediator,
                            info,
                            owner.adRef,
                            owner.callbacks,
                            owner.ahListener,
                            null,
                            null,
                            null,
                            owner.adStore
                    )
            );
            owner.adCallback = owner.eventListener;

            // The internal load notification runs before the client sees onAvailable.
            if (owner.eventListener != null) {
                owner.eventListener.onAdLoaded(owner.adRef.get());
            }
            if (owner.clientListener != null) {
                owner.clientListener.onAvailable(requestId);
            }
        }

        @Override
        public void onUnavailable(@NonNull String requestId) {
            if (owner.clientListener != null) owner.clientListener.onUnavailable(requestId);
        }

        @Override
        public void onRequestStart(@NonNull String requestId) {
            if (owner.clientListener != null) owner.clientListener.onRequestStart(requestId);
        }

        @Override
        public void onShow(@NonNull String requestId, @NonNull ImpressionData data) {
            // The null result notification goes through ClassChecker.postOnUiThread instead of
            // running inline, independent of the client's onShow below.
            ClassChecker.postOnUiThread(this::notifyListener);

            if (owner.clientListener != null) owner.clientListener.onShow(requestId, data);
        }

        @Override
        public void onShowFailure(@NonNull String requestId, @NonNull ImpressionData data) {
            if (owner.clientListener != null) owner.clientListener.onShowFailure(requestId, data);
        }

        @Override
        public void onClick(@NonNull String requestId) {
            // Clicks are reported internally only once an ad has become available; the client
            // always gets them.
            if (owner.adCallback != null) owner.adCallback.onAdClicked();
            if (owner.clientListener != null) owner.clientListener.onClick(requestId);
        }

        @Override
        public void onCompletion(@NonNull String requestId, boolean completed) {
            if (owner.clientListener != null) owner.clientListener.onCompletion(requestId, completed);
        }

        @Override
        public void onHide(@NonNull String requestId) {
            // The internal close is reported before the client's onHide.
            if (owner.adCallback != null) owner.adCallback.onAdClosed();
            if (owner.clientListener != null) owner.clientListener.onHide(requestId);
        }

        /**
         * Does nothing if no ad has become available yet, because adCallback is still null.
         */
        private void notifyListener() {
            if (owner.adCallback != null) owner.adCallback.onAdResult(null);
        }
    }
}
