/*
 * Sends reports about native ad objects from one ad network, gated by an SDK-version support check
 * and a configured sample percentage. start wires in the ad container, the callback and a global
 * user-consumed listener. report then copies network details into adData, queues a ReportTask, and
 * may send a sampled params report, either through the session listener or directly. Tasks go to
 * adCallbacks when isReady() holds and to the shared TaskDispatcher otherwise. When a visible
 * WebView arrives, its client is wrapped and a page/blank-page cycle ends by starting banner
 * reporting.
 */
package sdk.core.web;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdReporter<T> extends WebAdSession {

    /**
     * Supplies the placement, mediation, creative and SDK details copied into adData; destroy
     * clears it.
     */
    public AdNetworkSource adNetwork;
    /**
     * Cached result of the version support check, recomputed in the constructor and on reset; it
     * gates both the report task and the params report.
     */
    public boolean sampleAllowed;

    public NativeAdReporter(ReportData adData,
                            AdNetworkSource adNetwork,
                            @Nullable v4 sessionListener,
                            AdFormat adFormat,
                            AdCallbacks adCallbacks,
                            boolean isNativeSessions,
                            boolean storeSessions) {
        super(adFormat, adCallbacks,
                isNativeSessions, storeSessions, true);
        this.adData = adData;
        this.adNetwork = adNetwork;
        // This must follow the adNetwork assignment because it reads adNetwork.getAdSdk().
        updateSampleAllowed();
        this.sessionListener = sessionListener;

        usedFlag = new AtomicBoolean(true);
    }

    @Override
    public void start(@NonNull String winningBid,
                      @NonNull AdContainer adView,
                      @Nullable AdStateCallback callback,
                      v4 sessionListener) {
        setAdView(adView);
        adData.setAdSdk(adView.getAdSdk());
        this.callback = callback;
        this.sessionListener = sessionListener;
        // The listener is registered on the process-wide PlatformState session events and routes
        // ON_USER_CONSUMED to onUserConsumedEvent.
        userConsumedListener = new SessionEventListener<>(SessionEventType.ON_USER_CONSUMED, this::onUserConsumedEvent);
        PlatformState.INSTANCE.getSessionEvents().addListener(userConsumedListener);
    }

    @Override
    public void onPause() {
        adData.pause();
    }

    @Override
    public void onVisible(@Nullable WeakReference<WebView> webViewWeakReference) {
        // Null references and already-collected views are skipped; otherwise the attach is handed
        // to ClassChecker.execute.
        if (webViewWeakReference != null && webViewWeakReference.get() != null) {
            ClassChecker.execute(() -> postAttachWebView(webViewWeakReference));
        }
    }

    @Override
    public void onResume() {
    }

    private void attachWebView(WeakReference<WebView> webViewWeakReference) {
        setupWebViewClient(webViewWeakReference);
    }

    private void postAttachWebView(WeakReference<WebView> webViewWeakReference) {
        // Posting runs setupWebViewClient on the WebView's own message queue, the thread that owns
        // the view.
        webViewWeakReference.get().post(
                () -> attachWebView(webViewWeakReference)
        );
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this, report and reset must not be called, because applyFields and
        // updateSampleAllowed dereference adNetwork; only reportUnsupportedSdk checks it for null.
        adNetwork = null;
    }

    @Override
    public void reset() {
        super.reset();
        // Recomputes sampleAllowed so a reused session reflects the current version check.
        updateSampleAllowed();
    }

    /**
     * Order matters: applyFields fills adData before reportParams sends it. A JSONException is
     * logged and skips the remaining steps.
     */
    public void report(@NonNull T adObject, @Nullable JSONObject params) {
        try {
            // Set before any step that can throw, so it stays true even when a JSONException cuts
            // the report short.
            reportingStarted.set(true);
            PlatformState.INSTANCE.onReportStarted();
            applyFields(adObject);
            reportParams(adObject);
            reportWithSampling(adObject, params);
            // With loading blocked, params are stored on adData even when sampling or a null
            // params skipped the send.
            if (loadBlocked.get()) {
                adData.setParams(params);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    public final void reportWithSampling(@NonNull T adObject, @Nullable JSONObject params) throws JSONException {
        // Sampling is decided afresh on each call; even when sampled, a null params sends nothing.
        if (ClassChecker.isSampled(getNativeSamplePercent())) {
            if (null != params) {
                // No block-list match, shouldUseMatch false and shouldStoreSession true.
                reportWithMatch(adObject, params, null, false, true);
            }
        } else {
            Logger2.logInfo("Does not sending native report because of low sample rate!", true);
        }
    }

    public final void reportParams(@NonNull T adObject) throws JSONException {
        // Runs after applyFields, so the listener sees adData already filled.
        if (null != paramsCallback) {
            paramsCallback.onEvent(SessionEventType.ON_PARAMS_READY, adData);
        }
        if (sampleAllowed) {
            ReportTask reportTask = new ReportTask(adData, ReportResponse.class, new NativeAdReporterLambda3());
            if (isReady()) {
                adCallbacks.enqueue(reportTask);
            } else {
                TaskDispatcher.getInstance().submit(reportTask);
            }
        } else {
            // An unsupported SDK version sends an unsupported-SDK event in place of the report
            // task.
            reportUnsupportedSdk();
        }
    }

    public final double getNativeSamplePercent() {
        // Read from config on every call, so a changed percentage applies to the next report.
        return SdkConfig.INSTANCE.getConfig().getDouble("nativeSamplePercent");
    }

    public final void applyFields(@NonNull T adObject) {
        adData.setAdObjectData(adNetwork.getAdObjectData(adObject));
        adData.setPlacementId(adNetwork.getPlacementId());
        adData.setMediationSdk(adNetwork.getMediationSdk());
        adData.setCallback(callback);
        adData.setCreativeType(adNetwork.getCreativeType());
        adData.setAdTag(adNetwork.getAdTag());
        adData.setAdSdk(adNetwork.getAdSdk());
        // Extra info is cleared on every report.
        adData.setExtraInfo(null);
    }

    public void updateSampleAllowed() {
        // Throws if adNetwork is null, so this is valid only before destroy.
        sampleAllowed = SdkVersionChecker.getInstance().isSupported(adNetwork.getAdSdk());
    }

    public final void reportUnsupportedSdk() {
        if (ClassChecker.isSampled(getNativeSamplePercent())) {
            // If adNetwork was cleared, info stays null but the event is still sent when sampled.
            String info = null;
            if (null != adNetwork) {
                AdSdk sdk = adNetwork.getAdSdk();
                info = "The AdNetwork: '" + sdk.getDisplayName() + "' with Version: "
                        + SdkVersionChecker.getInstance().getVersion(sdk);
            }
            EventReporter.report(ReportEventType.UNSUPPORTED_SDK, "unsupported_sdk", info, adData);
        }
    }

    public void reportWithMatch(@NonNull T adObject,
                                @NonNull JSONObject params,
                                @Nullable BlockListMatch blockListMatch,
                                boolean shouldUseMatch,
                                boolean shouldStoreSession) throws JSONException {
        // An unsupported SDK drops the report silently, and params are not stored on adData in
        // that case.
        if (!sampleAllowed) return;
        adData.setParams(params);
        // A separate ReportData is built from adData and its session key, so the block-list match
        // below is set only on this report's object.
        ReportData reportData = new ReportData(adData, adData.getSessionKey());
        if (null != blockListMatch) {
            reportData.setBlockListMatch(blockListMatch);
        }

        // With a session listener, the report is first resolved to creative data; without one it
        // is dispatched at once.
        if (null != sessionListener) {
            sendWithFallback(shouldUseMatch, shouldStoreSession, reportData);
        } else {
            dispatchReport(shouldUseMatch, shouldStoreSession, reportData);
        }
    }

    public final void sendWithFallback(boolean shouldUseMatch, boolean shouldStoreSession, ReportData reportData) {
        // Asynchronous: the callback copies the creative data onto reportData but dispatches
        // creativeInfo itself, and it only logs any exception, since nothing can catch it here.
        sessionListener.resolve(reportData, (creativeInfo) -> {
            try {
                reportData.setCreativeData(creativeInfo.getCreativeData());
                dispatchReport(shouldUseMatch, shouldStoreSession, creativeInfo);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        });
    }

    private void dispatchReport(boolean shouldUseMatch, boolean shouldStoreSession, ReportData creativeInfo) throws JSONException {
        // The no-op listener means dispatch results are discarded.
        DispatchTask dispatchTask = new DispatchTask(shouldUseMatch, shouldStoreSession, false, creativeInfo, ReportResponse.class, new NoOpResultListener());
        if (isReady()) {
            adCallbacks.enqueue(dispatchTask);
        } else {
            TaskDispatcher.getInstance().submit(dispatchTask);
        }
    }

    @Override
    public void onPageLoaded(@Nullable WeakReference<WebView> webViewWeakReference, @Nullable String url) {

    }

    public final void setupWebViewClient(@NonNull WeakReference<WebView> webViewWeakReference) {
        WebView webView = webViewWeakReference.get();
        // WebView.getWebViewClient needs API 26 (Android O), so older devices get no wrapper; a
        // collected view also stops here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || webViewWeakReference.get() == null)
            return;
        startAutoRefresh();
        // The existing client becomes the wrapper's delegate, so its callbacks still run.
        WebViewClient currentClient = webView.getWebViewClient();
        webView.setWebViewClient(new WebViewClientWrapper(currentClient) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each real page finish is forwarded to the original client and followed by a
                // blank-page load; when the blank page finishes, banner reporting starts and no
                // reload follows, which ends the cycle.
                if ("about:blank".equals(url)) {
                    startBannerReporting();
                } else {
                    if (null != delegate) {
                        delegate.onPageFinished(view, url);
                    }
                    loadBlankPage(webViewWeakReference, null);
                }
            }
        });
        // This first blank load starts the cycle, so startBannerReporting runs once it finishes.
        loadBlankPage(webViewWeakReference, null);
    }

    // Entry points for the runnables in NativeAdReporterLambda4 and NativeAdReporterLambda0
    public static void invokeAttachWebView(NativeAdReporter reporter, WeakReference reference) {
        reporter.attachWebView(reference);
    }

    public static void invokePostAttachWebView(NativeAdReporter reporter, WeakReference reference) {
        reporter.postAttachWebView(reference);
    }

    /**
     * Both callbacks do nothing; NativeAdReporterLambda3 routes report-task results to
     * onFailureCallback, so those results are dropped.
     */
    public static void onSuccessCallback(ReportSender adObject, String url, ReportResponse response) {
        // ignore
    }

    public static void onFailureCallback(ReportSender adObject, String url, ReportResponse response) {
        // ignore
    }

    /**
     * Used by dispatchReport so that dispatch results are ignored.
     */
    private class NoOpResultListener implements ReportResultListener {
        @Override
        public void onResult(ReportSender sender, String url, Object response) {
            // ignore
        }
    }
}
