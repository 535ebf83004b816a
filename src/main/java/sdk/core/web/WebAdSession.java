/*
 * Tracks one ad shown in a WebView and turns its lifecycle into reports for page load, impression,
 * timing, block-list matches, clicks and timeouts. Page details such as URL, tag, HTML and timing
 * are read by JavaScript on the UI thread and cached in a shared AdReportData. Follow-up work runs
 * as AdTask continuations on AdExecutor. Concurrent requests for the same tag or HTML are merged,
 * so one script call runs and every waiting task runs after it. Reports are held in pendingEvents
 * while the session is ready and flushed once the usage and consumed signals arrive.
 */
package sdk.core.web;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdSession implements WebSessionHandler {

    public AdViewHolder adView;
    public AdStateCallback callback;
    /**
     * Shared report state filled by the script fetches and copied into outgoing reports; it is
     * null before initialize and after destroy, which most methods check before use.
     */
    public AdReportData adData;
    public EventObserver<Object> userConsumedListener;
    // Replaced on every config refresh, see resetFlags()
    public AtomicBoolean enabledFlag;
    public final long timeoutMillis = 150L;
    /**
     * Set by the first onPageLoaded so later loads in the same session do nothing; destroy clears
     * it.
     */
    public final AtomicBoolean reportingStarted = new AtomicBoolean(false);
    public final AtomicBoolean impressionSent = new AtomicBoolean(false);
    /**
     * Set by sendPendingRequest; while it is set, onVisible does not stop the ad. onDestroyView
     * and destroy clear it.
     */
    public final AtomicBoolean clickSent = new AtomicBoolean(false);
    /**
     * Makes stopAd do its work once; later calls only run their listener until onDestroyView
     * clears the flag.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * True while the getHtml script call started by queueTask is running; callers arriving
     * meanwhile wait in htmlCallbacks.
     */
    public final AtomicBoolean fetchingTag = new AtomicBoolean(false);
    /**
     * True while the getTag script call started by fetchTagIfNeeded is running; callers arriving
     * meanwhile wait in tagCallbacks.
     */
    public final AtomicBoolean fetchingHtml = new AtomicBoolean(false);
    public SyncList<AdTask> tagCallbacks = new SyncList<>();
    public SyncList<AdTask> htmlCallbacks = new SyncList<>();
    // Reports held back until they may be sent
    public SyncList<BaseReport> pendingEvents = new SyncList<>();
    /**
     * Set when the event bus delivers ON_USER_CONSUMED, which makes isReady false.
     */
    public AtomicBoolean consumed = new AtomicBoolean(false);
    public StopListener connectionListener;
    /**
     * Optional enricher; when set, reports leave only from its callback and carry the enriched
     * copy.
     */
    public AdDataEnricher sessionListener;

    public final AdFormat adFormat;
    public final boolean bannerFlag;
    /**
     * When true, non-banner page loads also prefetch the HTML and the tag.
     */
    public final AtomicBoolean loadBlocked;
    public AdCallbacks adCallbacks;

    /**
     * Set by onUserConsumed; until then, non-rate events stay in pendingEvents.
     */
    public AtomicBoolean usedFlag;
    public final Boolean autoRefresh;


    /**
     * enabledFlag is not passed in; resetFlags reads it from the current config value.
     */
    public WebAdSession(
            @NonNull AdFormat adFormat,
            @NonNull AdCallbacks adCallbacks,
            boolean bannerFlag,
            boolean loadBlocked,
            boolean autoRefresh) {

        this.adFormat = adFormat;
        this.adCallbacks = adCallbacks;
        this.bannerFlag = bannerFlag;
        this.loadBlocked = new AtomicBoolean(loadBlocked);
        this.usedFlag = new AtomicBoolean(false);
        this.autoRefresh = autoRefresh;

        resetFlags();
    }

    /**
     * Asks the page for timing data, expecting a JSON object with a ratio under "cr" (0 when
     * absent) and a timing object under "pt". Only a non-blank reply leads to sendAdReport, and
     * replies that fail to parse are dropped without logging. It must run on the UI thread, which
     * sendStatRateReport arranges.
     */
    private void fetchTiming(WeakReference<WebView> webView) {
        webView.get().evaluateJavascript("window.getTiming();",
                new JsCallback<>((data) -> {
                    try {
                        if (adData == null) {
                            return;
                        }
                        if (!ViewLocator.isBlank(data)) {
                            JSONObject timingReq = new JSONObject(data);
                            adData.setTimingRatio(timingReq.optDouble("cr", 0));
                            adData.setPerformanceTiming(timingReq.optJSONObject("pt"));
                            sendAdReport(webView);
                        }
                    } catch (JSONException ignored) {
                    }
                }));
    }

    public void setCallback(AdStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies ad details from adView into adData, and WebView details only while the WebView is
     * still alive. The format is stored both as the current and as the original format.
     */
    public final void sendSessionData(@Nullable WeakReference<WebView> webView) {
        if (adData == null) {
            return;
        }

        if (webView != null && webView.get() != null) {
            adData.setWebViewDetails(adView.getWebViewDetails(webView.get()));
        }
        adData.setAdNetwork(adView.getAdNetwork());
        adData.setAdUnitConfig(adView.getAdUnitConfig());
        adData.setAdStateCallback(callback);
        adData.setAdFormat(adFormat);
        adData.setOriginalAdFormat(adFormat);
        adData.setCreativeInfo(adView.getCreativeInfo());
        adData.setAdSource(adView.getAdSource());
        adData.setSessionId(adView.getSessionId());
    }

    /**
     * The dispatch and the params report run later on AdExecutor, so the task checks the WebView
     * and adView again, because the session may have been destroyed in between.
     */
    public final void sendStatistics(@Nullable WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null || adData == null) {
            return;
        }

        AdTask task = new AdTask(() -> {
            if (webView == null || webView.get() == null || adView == null) {
                return;
            }
            try {
                // Listeners get ON_PARAMS_READY before the params report is queued or sent.
                adCallbacks.dispatch(AdEvent.ON_PARAMS_READY, adData);
                queueSessionEvent(adData);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        });

        AdExecutor.getInstance().execute(task);
    }

    /**
     * Runs at page load. The impression and timing reports each pass their own sampling check, so
     * either one may be skipped.
     */
    public final void sendAllData(@Nullable WeakReference<WebView> webView) {
        PlatformState.INSTANCE.markActive();
        sendSessionData(webView);
        sendStatistics(webView);
        sendImpressionReport(webView);
        sendStatRateReport(webView);
    }

    public final void sendImpressionReport(@Nullable WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null) {
            return;
        }
        if (adData == null) {
            return;
        }
        if (ClassChecker.isSampled(SdkConfig.INSTANCE.getConfig().getDouble("impSampleRate"))) {
            // The request carries no matches, with statFlag false and rateFlag true.
            // sendRequestTask then skips the HTML fetch and passes the flags to sendEvents by
            // position, so sendEvents sees statFlag true and queues one event for the whole
            // session. queueEvent gets rateFlag false and holds that event until usedFlag is set.
            sendRequest(webView, new ArrayList(), false, true, null);
        } else {
            Logger2.log("Does not sending report because of low sample rate!", true);
        }
    }

    public final void sendStatRateReport(@Nullable WeakReference<WebView> webView) {
        if (webView != null && webView.get() != null && adData != null) {
            // statRate is a sampling rate separate from impSampleRate and applies only to timing
            // reports.
            if (!ClassChecker.isSampled(SdkConfig.INSTANCE.getConfig().getDouble("statRate"))) return;

            // evaluateJavascript is called on the UI thread, so the timing fetch is posted there.
            ClassChecker.runOnUiThread(() -> fetchTiming(webView));
        }
    }

    /**
     * Replaces enabledFlag with a new object instead of setting the old one, so any code still
     * holding the old instance keeps its old value.
     */
    public void resetFlags() {
        enabledFlag = new AtomicBoolean(SdkConfig.INSTANCE.getConfig().getBoolean("duc"));
    }

    public void reset() {
        resetFlags();
    }

    /**
     * Sends held reports in insertion order and then empties the list, all under the list's lock,
     * so queueEvent cannot add a report between the send and the clear.
     */
    public void sendPendingEvents() {
        synchronized (pendingEvents) {
            pendingEvents.size();
            for (int i = 0; i < pendingEvents.size(); i++) {
                ReportSender.getInstance().send(pendingEvents.get(i));
            }
            pendingEvents.clear();
        }
    }

    /**
     * Makes a banner visible again after a stop. It does nothing for other formats or while ads
     * are to be hidden, and posts the view change to the UI thread.
     */
    public void startBannerReporting() {

        if (adFormat != AdFormat.BANNER) return;

        if (PlatformState.INSTANCE.shouldHideAds()) return;

        ClassChecker.runOnUiThread(this::showView);
    }

    /**
     * Reads the page's location by script and hands it to finishPageLoad, which stores it and runs
     * adTask.
     */
    private void fetchUrl(WeakReference<WebView> webView, AdTask adTask) {
        webView.get().evaluateJavascript("window.location.href",
                new JsCallback<>((url) -> finishPageLoad(adTask, webView, url)));
    }

    /**
     * Must run before the page callbacks, because it creates adData with the session id taken from
     * adView. It also subscribes to ON_USER_CONSUMED, which destroy unsubscribes.
     */
    public void initialize(
            @NonNull String adUnitId,
            @NonNull AdViewHolder adView,
            @Nullable AdStateCallback callback,
            AdDataEnricher sessionListener) {

        setAdView(adView);
        this.adData = new AdReportData(adUnitId, adView.getSessionId());
        this.callback = callback;
        this.sessionListener = sessionListener;

        this.userConsumedListener = new EventObserver<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumedEvent);
        PlatformState.INSTANCE.getEventBus().register(userConsumedListener);

        // While ads are to be hidden, a banner with autoRefresh starts invisible.
        if (PlatformState.INSTANCE.shouldHideAds()) {
            startAutoRefresh();
        }
    }

    /**
     * Runs adTask only after making sure adData holds the page HTML. When the HTML is already
     * known, or the WebView or adView is gone, the task runs at once on AdExecutor. Otherwise the
     * first caller posts fetchHtml, and later callers wait in htmlCallbacks until the fetch
     * callback runs them.
     */
    public final void queueTask(@Nullable WeakReference<WebView> webView, @NonNull AdTask adTask) {
        if (adData != null && TextUtils.isEmpty(adData.getHtml()) && webView != null && webView.get() != null && adView != null) {
            synchronized (htmlCallbacks) {
                // Testing and setting the flag under the list lock lets only one of several
                // concurrent callers start the script fetch.
                if (fetchingTag.get()) {
                    htmlCallbacks.add(adTask);
                    return;
                }

                fetchingTag.set(true);
            }
            ClassChecker.runOnUiThread(() -> fetchHtml(webView, adTask));
        } else {
            AdExecutor.getInstance().execute(adTask);
        }
    }


    /**
     * Hides a banner view when autoRefresh is on. sendRequest calls it first when statFlag is set,
     * so the ad is hidden while a match is handled.
     */
    public void startAutoRefresh() {

        if (adFormat != AdFormat.BANNER) return;

        if (autoRefresh) {
            ClassChecker.runOnUiThread(this::hideView);
        }
    }

    /**
     * Fetches the URL only when adData has none and the WebView is alive; otherwise adTask runs
     * directly. adData is read without a null check, so it must be set.
     */
    public final void fetchUrlIfNeeded(@Nullable WeakReference<WebView> webView, @NonNull AdTask adTask) {
        if (webView != null && webView.get() != null && TextUtils.isEmpty(adData.getUrl())) {
            ClassChecker.runOnUiThread(() -> fetchUrl(webView, adTask));
            return;
        }
        AdExecutor.getInstance().execute(adTask);
    }


    /**
     * Stores the page HTML from the "html" key and skips a literal "null" value. Whether or not
     * parsing succeeds, the starting task and all waiting tasks then run on AdExecutor.
     * fetchingTag is then cleared so a later call can fetch again.
     */
    private void fetchHtml(WeakReference<WebView> webView, AdTask adTask) {
        webView.get().evaluateJavascript("window.getHtml();", new JsCallback<>((data) -> {
            try {
                if (!ViewLocator.isBlank(data)) {
                    JSONObject dataJson = new JSONObject(data);
                    String htmlData = dataJson.optString("html");
                    if (adData != null) {
                        if (!htmlData.equalsIgnoreCase("null")) {
                            adData.setHtml(htmlData);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }

            // Run the tasks that waited for this fetch
            synchronized (htmlCallbacks) {
                // The starting task is appended after the tasks that queued while the fetch was
                // running.
                htmlCallbacks.add(adTask);
                for (int i = 0; i < htmlCallbacks.size(); i++) {
                    AdExecutor.getInstance().execute(htmlCallbacks.get(i));
                }
                htmlCallbacks.clear();
                fetchingTag.set(false);
            }
        }));
    }

    /**
     * Reads "ltag" into the last tag and "tag" into the tag, skipping empty or literal "null"
     * values. Like fetchHtml, it then runs all waiting tasks and clears fetchingHtml, even after a
     * parse failure.
     */
    private void fetchTag(WeakReference<WebView> webView, AdTask adTask) {
        webView.get().evaluateJavascript("window.getTag();", new JsCallback<>((data) -> {
            try {
                if (adData != null && !ViewLocator.isBlank(data)) {
                    JSONObject dataJson = new JSONObject(data);
                    String tag = dataJson.optString("ltag");
                    if (!tag.equalsIgnoreCase("null")) {
                        adData.setLastTag(tag);
                    }
                    String tagText = dataJson.optString("tag", "");
                    if (!TextUtils.isEmpty(tagText) && !tagText.equalsIgnoreCase("null")) {
                        adData.setTag(tagText);
                    }
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }

            // Run the tasks that waited for this fetch
            synchronized (tagCallbacks) {
                tagCallbacks.add(adTask);
                for (int i = 0; i < tagCallbacks.size(); i++) {
                    AdExecutor.getInstance().execute(tagCallbacks.get(i));
                }
                tagCallbacks.clear();
                fetchingHtml.set(false);
            }
        }));
    }

    /**
     * True while the config flag is on and no consumed event has arrived. In that state every
     * report is held in pendingEvents instead of being sent.
     */
    public boolean isReady() {
        return enabledFlag.get() && !consumed.get();
    }

    /**
     * Makes sure adData has a tag before adTask runs. A tag already present, or one available from
     * adView, avoids any script call. A missing WebView or adView runs the task without a tag;
     * otherwise the fetch is merged the same way as in queueTask.
     */
    public final void fetchTagIfNeeded(@Nullable WeakReference<WebView> webView, @NonNull AdTask adTask) {
        if (adData != null && TextUtils.isEmpty(adData.getTag())) {
            String tagText = "";

            if (adView != null) {
                tagText = adView.getTag();
            }
            if (!TextUtils.isEmpty(tagText)) {
                adData.setTag(tagText);
                AdExecutor.getInstance().execute(adTask);
                return;
            }

            if (webView == null || webView.get() == null || this.adView == null) {
                AdExecutor.getInstance().execute(adTask);
                return;
            }

            synchronized (tagCallbacks) {
                if (fetchingHtml.get()) {
                    tagCallbacks.add(adTask);
                    return;
                }
                fetchingHtml.set(true);
            }
            ClassChecker.runOnUiThread(() -> fetchTag(webView, adTask));
        } else {
            AdExecutor.getInstance().execute(adTask);
        }
    }

    /**
     * Takes the flags in the same positions as sendEvents, so the enricher path and the plain path
     * reach sendEvents with the same values.
     */
    private void dispatchEvents(WeakReference<WebView> webView,
                                List<BlockListMatch> matches,
                                boolean rateFlag,
                                boolean statFlag,
                                AdTask adTask, AdReportData adData) {
        sendEvents(webView, matches, rateFlag, statFlag, adData, adTask);
    }

    @Override
    public void onDestroyView() {
        impressionSent.set(false);
        clickSent.set(false);
        stopped.set(false);
    }

    private void hideView() {
        if (adView != null && adView.getView() != null) {
            adView.getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only an INVISIBLE view is made visible, so a GONE view stays gone.
     */
    private void showView() {
        if (adView != null && adView.getView() != null && adView.getView().getVisibility() == View.INVISIBLE) {
            adView.getView().setVisibility(View.VISIBLE);
        }
    }


    /**
     * Copies the tag, last tag, HTML and URL from the given data into this.adData and then queues
     * reports. With statFlag set, one report is built from the session data. Otherwise each match
     * gets its own copy carrying that match, so an empty list queues nothing. adTask runs after
     * queueing, or at once if the session or WebView is gone. If a report fails to build, the
     * error is logged and adTask does not run.
     */
    public final void sendEvents(@Nullable WeakReference<WebView> webView,
                                 @NonNull List<BlockListMatch> matches,
                                 boolean rateFlag,
                                 boolean statFlag,
                                 AdReportData adData,
                                 @Nullable AdTask adTask) {
        if (webView == null || webView.get() == null || adView == null || this.adData == null) {
            AdExecutor.getInstance().execute(adTask);
            return;
        }

        this.adData.setTag(adData.getTag());
        this.adData.setLastTag(adData.getLastTag());
        this.adData.setHtml(adData.getHtml());
        this.adData.setUrl(adData.getUrl());

        try {
            if (statFlag) {
                queueEvent(rateFlag, statFlag, this.adData);
            } else {
                // One report per matched entry
                for (BlockListMatch match : matches) {
                    AdReportData metadata = new AdReportData(this.adData, this.adData.getSessionId());
                    metadata.setBlockListMatch(match);
                    queueEvent(rateFlag, statFlag, metadata);
                }
            }
            AdExecutor.getInstance().execute(adTask);
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }


    public void setAdView(@NonNull AdViewHolder adView) {
        this.adView = adView;
    }

    @Override
    public void setConnectionListener(@NonNull StopListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Checks the WebView again on the UI thread, since it may have been collected after stopAd
     * posted this; the listener runs either way.
     */
    private void loadBlankPageIfAttached(WeakReference<WebView> webView, AdTask adTask) {
        if (webView == null || webView.get() == null) {
            AdExecutor.getInstance().execute(adTask);
            return;
        }
        loadBlankPage(webView, adTask);
    }

    /**
     * Acts only on the first page load of a session, and adData must already exist. A banner
     * fetches the HTML and waits for the tag before sendAllData, so its first reports carry them.
     * Other formats report at once and prefetch only when loadBlocked is set. The empty tasks
     * exist only to start the fetches.
     */
    @Override
    public void onPageLoaded(@Nullable WeakReference<WebView> webView,
                             @Nullable String url) {
        if (reportingStarted.get()) {
            return;
        }
        reportingStarted.set(true);
        if (!TextUtils.isEmpty(url)) {
            adData.setUrl(url);
        }

        if (this.bannerFlag) {
            queueTask(webView, new AdTask(() -> {
            }));
            fetchTagIfNeeded(webView, new AdTask(() -> sendAllData(webView)));
        } else {
            sendAllData(webView);
            if (loadBlocked.get()) {
                queueTask(webView, new AdTask(() -> {
                }));
                fetchTagIfNeeded(webView, new AdTask(() -> {
                }));
            }
        }
    }

    /**
     * Builds the timing report from a copy of adData, so later changes to the session data do not
     * alter it; the response callback ignores the result.
     */
    public final void sendAdReport(@Nullable WeakReference<WebView> webView) {
        AdExecutor.getInstance().execute(new AdTask(() -> {
            if (webView == null || webView.get() == null || adView == null) {
                return;
            }

            AdReportData reportRequest = new AdReportData(adData, adData.getSessionId());
            reportRequest.prepareTimingReport();
            TimingReport reportDataRequest = new TimingReport(reportRequest, ReportResponse.class, (status, message, response) -> {
            });
            ReportSender.getInstance().send(reportDataRequest);
        }));
    }


    /**
     * Stores the user data and sets usedFlag. Held reports are flushed only if the session is no
     * longer ready; otherwise onUserConsumedEvent flushes them when ON_USER_CONSUMED arrives.
     */
    @Override
    public void onUserConsumed(@NonNull UserEvent<String> event) {
        if (adData != null) {
            adData.setUserData(event.getData());
        }
        usedFlag.set(true);
        if (isReady()) {
            return;
        }
        sendPendingEvents();
    }

    /**
     * Entry point for every match and impression report. It chains the URL fetch, the tag fetch
     * and sendRequestTask as nested tasks, so each step sees the result of the one before. If the
     * WebView is gone, the listener runs and nothing is reported.
     */
    @Override
    public void sendRequest(@Nullable WeakReference<WebView> webView,
                            @NonNull List<BlockListMatch> matches,
                            boolean statFlag,
                            boolean rateFlag,
                            @Nullable AdTask listener) {

        if (webView == null || webView.get() == null) {
            AdExecutor.getInstance().execute(listener);
            return;
        }

        if (statFlag) {
            startAutoRefresh();
        }

        fetchUrlIfNeeded(webView, new AdTask(() -> fetchTagIfNeeded(webView, new AdTask(() -> this.sendRequestTask(webView, matches, statFlag, rateFlag, adData, listener)))));
    }

    /**
     * Requests with rateFlag set skip the HTML fetch and go to sendEvents, through the enricher
     * when there is one. The flags are passed by position, so sendEvents gets statFlag as its
     * rateFlag and rateFlag as its statFlag. Other requests first make sure the HTML is loaded and
     * then continue in sendAdData.
     */
    public final void sendRequestTask(@Nullable WeakReference<WebView> webView,
                                      @NonNull List<BlockListMatch> matches,
                                      boolean statFlag,
                                      boolean rateFlag,
                                      AdReportData adData,
                                      @Nullable AdTask listener) {

        if (rateFlag) {
            if (sessionListener != null) {
                sessionListener.enrich(adData, (enriched) -> dispatchEvents(webView, matches, statFlag, rateFlag, listener, enriched));
            } else {
                sendEvents(webView, matches, statFlag, rateFlag, adData, listener);
            }
            return;
        }
        queueTask(webView, new AdTask(() -> sendAdData(adData, webView, matches, statFlag, rateFlag, listener)));
    }

    /**
     * Enricher callback for sendAdData, with the same completion task as the plain path.
     */
    private void sendRequestDirect(WeakReference<WebView> webView, List<BlockListMatch> matches, boolean statFlag, boolean rateFlag, AdTask listener, AdReportData adData) {
        sendEvents(webView, matches, statFlag, rateFlag, adData, new AdTask(() -> {
            if (statFlag) {
                stopAd(webView, listener);
                startBannerReporting();
            }
        }));
    }

    /**
     * Puts the fetched HTML into the request data and sends the events. When statFlag is set,
     * completion stops the ad and then shows a banner again. Otherwise the listener is not run
     * from here.
     */
    private void sendAdData(AdReportData adData, WeakReference<WebView> webView,
                            List<BlockListMatch> matches,
                            boolean statFlag,
                            boolean rateFlag,
                            AdTask listener) {
        if (this.adData != null) {
            adData.setHtml(this.adData.getHtml());
        }

        if (sessionListener != null) {
            sessionListener.enrich(adData, (enriched) -> sendRequestDirect(webView, matches, statFlag, rateFlag, listener, enriched));
        } else {
            sendEvents(webView, matches, statFlag, rateFlag, adData, new AdTask(() -> {
                if (statFlag) {
                    stopAd(webView, listener);
                    startBannerReporting();
                }
            }));
        }
    }

    /**
     * Stops the ad once per view. The first call notifies connectionListener; a non-banner ad then
     * has its view stopped, while a banner's WebView gets a blank page on the UI thread. Later
     * calls, and calls with no live WebView, only run the listener.
     */
    public final void stopAd(@Nullable WeakReference<WebView> webView, @Nullable AdTask listener) {
        if (stopped.get()) {
            AdExecutor.getInstance().execute(listener);
            return;
        }

        stopped.set(true);

        if (connectionListener != null) {
            connectionListener.onStop();
        }

        if (adFormat != AdFormat.BANNER) {
            if (adView != null) {
                adView.stop();
            }

            AdExecutor.getInstance().execute(listener);
            return;
        }

        if (webView == null || webView.get() == null) {
            AdExecutor.getInstance().execute(listener);
            return;
        }

        ClassChecker.runOnUiThread(() -> loadBlankPageIfAttached(webView, listener));
    }

    @Override
    public void sendPendingRequest(@Nullable WeakReference<WebView> webView, @NonNull List<BlockListMatch> eventList, @NonNull AdTask listener) {
        clickSent.set(true);
        // Trace: statFlag true hides a banner first, the HTML is fetched, and sendEvents then gets
        // rateFlag true and statFlag false. That gives one report per match, each sent at once
        // unless isReady. Completion then stops the ad and shows the banner again.
        sendRequest(webView, eventList, true, false, listener);
    }

    /**
     * Sends an event report now or holds it. It is held while the session is ready, and also while
     * usedFlag is unset if rateFlag is false. Example: flag off, usedFlag false and rateFlag
     * false, so the report is held; the same case with rateFlag true sends it at once. The test
     * and the add share the list lock with sendPendingEvents, so a flush cannot miss a new report.
     */
    public final void queueEvent(boolean rateFlag, boolean statFlag, AdReportData metadata) throws JSONException {

        BaseReport eventData = new AdEventReport(rateFlag, statFlag, true, metadata, ReportResponse.class, (status, message, response) -> {
        });
        synchronized (pendingEvents) {
            if (this.isReady()) {
                pendingEvents.add(eventData);
                return;
            }

            if (!usedFlag.get() && !rateFlag) {
                pendingEvents.add(eventData);
                return;
            }
        }
        ReportSender.getInstance().send(eventData);
    }

    @Override
    public void onResume() {
        // Continues with a new report object built from the current session data.
        adData = new AdReportData(adData);
    }

    @Override
    public void onPause() {
        // adData is used without a null check, so it must be set when this is called.
        adData.pause();
    }

    /**
     * Holds the params report only while the session is ready; unlike queueEvent, usedFlag plays
     * no part.
     */
    public final void queueSessionEvent(AdReportData adData) throws JSONException {
        BaseReport eventData = new ParamsReport(adData, ReportResponse.class, (status, message, response) -> {
        });

        synchronized (pendingEvents) {
            if (this.isReady()) {
                pendingEvents.add(eventData);
                return;
            }
        }

        ReportSender.getInstance().send(eventData);
    }

    /**
     * Stores the URL reported by the script and falls back to the WebView's own URL when that is
     * empty; the task runs in every case.
     */
    private void finishPageLoad(AdTask adTask, WeakReference<WebView> webView, String url) {
        if (adData == null) {
            AdExecutor.getInstance().execute(adTask);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            adData.setUrl(url);
        } else {
            adData.setUrl(webView.get().getUrl());
        }
        AdExecutor.getInstance().execute(adTask);
    }


    // Replaces the ad content with an empty page
    public void loadBlankPage(WeakReference<WebView> webView, AdTask adTask) {
        // A minimal page whose script defines one function returning null, with an empty body.
        final String blankHtml = "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>";
        final WebView view = webView.get();
        // Must run on the UI thread, as stopAd arranges through loadBlankPageIfAttached.
        view.loadDataWithBaseURL("about:blank", blankHtml, "text/html", "UTF-8", null);

        // adTask starts right after the load call, not after the blank page has finished loading.
        AdExecutor.getInstance().execute(adTask);
    }

    @Override
    public void onVisible(@Nullable WeakReference<WebView> webView) {
        if (clickSent.get()) {
            return;
        }
        stopAd(webView, null);
    }

    @Override
    public void onTimeout(long timeoutMillis) {
        if (sessionListener != null) {
            sessionListener.enrich(adData, (AdReportData adData) -> {
                try {
                    this.adData.setEnrichedData(adData.getEnrichedData());
                    ReportSender.getInstance().send(new TimeoutReport(timeoutMillis, this.adData));
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            });
        } else {
            ReportSender.getInstance().send(new TimeoutReport(timeoutMillis, this.adData));
        }
    }


    @Override
    public void onClick(@Nullable String url) {
        if (adData == null) {
            return;
        }
        adData.setClickUrl(url);
        ReportSender.getInstance().send(new ReportRequest(adData));
    }

    @Override
    public void destroy() {
        if (pendingEvents.size() > 0 && !isReady()) {
            sendPendingEvents();
        }
        this.connectionListener = null;
        this.adView = null;
        this.impressionSent.set(false);
        this.clickSent.set(false);
        this.adData = null;
        this.sessionListener = null;

        reportingStarted.set(false);
        PlatformState.INSTANCE.getEventBus().unregister(userConsumedListener);
        userConsumedListener = null;
        if (adCallbacks != null) {
            adCallbacks = null;
        }

        pendingEvents.clear();
    }

    /**
     * Bus callback for ON_USER_CONSUMED. It marks the session consumed, which ends isReady, and
     * flushes held reports if onUserConsumed has already set usedFlag. It returns Unit as the
     * observer's callback type requires.
     */
    public Unit onUserConsumedEvent(@Nullable Object o) {
        consumed.set(true);
        if (usedFlag.get()) {
            sendPendingEvents();
        }
        return Unit.INSTANCE;
    }
}
