/*
 * Tracks the WebView that shows an ad, injects a configured script into it and reports the
 * script's findings to an AdEventListener. attach comes first, setting the container and script;
 * for banners it also watches the container so that WebViews added later are picked up through
 * HierarchyListener. Once a view is adopted, its clients are wrapped on API 26+, and the script
 * result is parsed into a location and entries. Further entries then arrive either over a
 * WebMessage channel, when the platform supports it, or by polling window.getEntries() with
 * backoff. The webView field, the active and skipNext flags and the pendingTasks list are shared
 * by all of these paths, and reset, pause and destroy cancel the queued work.
 */
package sdk.core.web;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridge {

    /**
     * Cleared by destroy and onReleased, so most callers copy it into a local before the null
     * check and the call.
     */
    private AdEventListener listener;

    private WebView webView;
    private WebMessagePort messagePort;
    private WebMessagePort remotePort;

    private String script;
    /**
     * Runs ready checks, polls and channel setup; once destroy or onWebViewDestroyed shuts it
     * down, the scheduling methods return early on isShutdown.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    /**
     * False after pause or destroy; reset sets it back to true, and every async callback checks it
     * before touching the view.
     */
    private final AtomicBoolean active = new AtomicBoolean(true);
    /**
     * Set by pause and destroy so that the next evaluateScript call is skipped once and clears it;
     * callbacks in flight also bail out while it is set.
     */
    private final AtomicBoolean skipNext = new AtomicBoolean(false);

    /**
     * Futures from the executor, cancelled whenever the tracked view changes, the bridge resets or
     * it is torn down.
     */
    private final List<Future<?>> pendingTasks = new ArrayList<>();
    /**
     * Poll counter that selects the backoff step in nextBackoffDelay; reset sets it back to zero.
     */
    private int entryCount = 0;
    /**
     * Index into the ready-check delay table; it is not cleared when the view changes, only by
     * reset.
     */
    private int retryCount = 0;

    private WebViewClientWrapper webViewClient;
    private WebChromeClientWrapper webChromeClient;

    private AdContainer adContainer;
    private ViewObserver observer;
    private final ViewGroup.OnHierarchyChangeListener hierarchyListener = new HierarchyListener(this);

    /**
     * The two-second onFinished task from scheduleRetry, which destroy cancels if it has not yet
     * run.
     */
    private ScheduledFuture<?> pendingTask;

    private final AdFormat adFormat;
    /**
     * When true, setup waits until the page's head or body has child nodes instead of injecting
     * the script at once.
     */
    private final boolean useDelay;

    //region WebEventListener
    private final WebEventListener eventListener = new WebEventListener() {

        @Override
        public void onMessage(@Nullable String message) {
            // Page messages, plain or as a Uri string, all end up in dispatchEntry as a
            // single-entry set.
            postMessage(message);
        }

        @Override
        public void onUriMessage(@Nullable Uri messageUri) {
            if (messageUri != null) {
                String message = messageUri.toString();
                postMessage(message);
            }
        }

        @Override
        public void onWebViewDestroyed(@Nullable WebSession session) {
            // Work is stopped first so callbacks already queued see the flags and return, and then
            // the observer is detached from the container. Without port support the session runs
            // at once; otherwise closeSession lets the page close its port before the session
            // runs.
            active.set(false);
            skipNext.set(true);
            for (int i = 0; i < pendingTasks.size(); i++) {
                if (pendingTasks.get(i) != null) {
                    pendingTasks.get(i).cancel(true);
                }
            }
            pendingTasks.clear();
            executor.shutdownNow();

            if (adContainer.getContainerView() != null) {
                if (observer != null) {
                    observer.release();
                    observer = null;
                }
                adContainer.getContainerView().setOnHierarchyChangeListener(null);
            }

            if (webView == null || !isWebMessageSupported()) {
                webView = null;
                if (session != null) {
                    AdExecutor.getInstance().runSession(session);
                }
            } else {
                closeSession(session);
            }
        }

        @Override
        public void onReleased() {
            // Drops the client wrappers and the container and tells the listener before the
            // listener itself is cleared.
            if (webViewClient != null) {
                webViewClient.release();
                webViewClient = null;
            }

            if (webChromeClient != null) {
                webChromeClient.release();
                webChromeClient = null;
            }

            if (listener != null) {
                listener.onReleased();
            }
            listener = null;
            adContainer = null;
        }
    };

    //endregion WebEventListener

    public WebViewBridge(@NonNull AdEventListener listener, @NonNull AdFormat adFormat, boolean useDelay) {
        this.listener = listener;
        this.adFormat = adFormat;
        this.useDelay = useDelay;
    }

    AdContainer getAdContainer() {
        return adContainer;
    }

    AdEventListener getListener() {
        return listener;
    }

    /**
     * Read again on every attach and reload; the tryAttach methods refuse to work while it is null
     * or empty.
     */
    private void initScript() {
        this.script = SdkConfig.INSTANCE.getConfig().getObserverScript();
    }

    /**
     * Only the banner format installs the hierarchy observer and looks for a WebView already
     * inside the container; other formats depend on onNewView or tryAttach being called.
     */
    public void attach(@NonNull AdContainer adContainer) {
        this.adContainer = adContainer;
        initScript();
        if (AdFormat.BANNER == adFormat) {
            attachObserver();
            if (active.get() && script != null && adContainer.getContainerView() != null) {
                WebView self;
                if ((self = ViewLocator.findWebView(adContainer.getContainerView())) != null) {
                    notifyAdLoaded(self);
                    attachWebView(self);
                }
            }
        }
    }

    private void notifyAdLoaded(Object adLoadedObject) {
        if (adContainer != null) {
            adContainer.onAdLoaded(adLoadedObject);
        }
        AdEventListener tempListener = listener;
        if (tempListener != null) {
            tempListener.onAdLoaded();
        }
    }

    /**
     * True only while active, for a non-null view that is not the one already tracked.
     */
    private boolean isNewView(@Nullable WebView view) {
        return active.get() && view != null && (webView == null || !webView.equals(view));
    }

    public void onNewView(@Nullable WebView view) {
        if (isNewView(view)) {
            // reset(false) cancels queued work and clears the counters but keeps the script.
            reset(false);
            notifyAdLoaded(view);
            tryAttachWebView(view);
        }
    }

    /**
     * Searches contentView for a WebView through ViewLocator and returns whether it became the
     * tracked view.
     */
    public boolean tryAttach(@Nullable View contentView) {
        if (contentView != null && active.get() && !TextUtils.isEmpty(script)) {
            WebView self;
            self = ViewLocator.findWebView(contentView);
            return attachWebView(self);
        }
        return false;
    }

    public boolean tryAttachWebView(@NonNull WebView webView) {
        if (active.get() && !TextUtils.isEmpty(script)) {
            return attachWebView(webView);
        }
        return false;
    }

    /**
     * Returns true only when the view was adopted; with useDelay the first ready check uses call
     * index 0 and the next delay from the table.
     */
    private boolean attachWebView(@Nullable WebView view) {
        if (setWebViewIfChanged(view)) {
            if (useDelay) {
                scheduleReadyCheck(view, 0, nextRetryDelay());
            } else {
                setupWebView(view);
            }
            return true;
        }
        return false;
    }

    private void setupWebView(@NonNull WebView view) {

        // The wrappers are installed before the script is evaluated.
        ClassChecker.run(() -> {
            installClients(view);
            evaluateScript();
        });

    }

    /**
     * The same view again returns false so setup is not repeated. A different view first gets its
     * original clients back and its old tasks cancelled before it is replaced.
     */
    private boolean setWebViewIfChanged(@Nullable WebView view) {
        if (view != null) {
            if (webView == null) {
                webView = view;
                return true;
            }
            if (!webView.equals(view)) {
                resetClients(false);
                for (int i = 0; i < pendingTasks.size(); i++) {
                    pendingTasks.get(i).cancel(true);
                }
                pendingTasks.clear();
                webView = view;
                return true;
            }
        }
        return false;
    }

    private void installClients(WebView view) {
        // WebView.getWebViewClient and getWebChromeClient exist only from API 26, so older
        // platforms get the script without wrapped clients.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        final WebViewClient originalWebViewClient = view.getWebViewClient();
        // Each wrapper keeps the view's original client so resetClients can put it back.
        webViewClient = new WebViewClientWrapper(originalWebViewClient, eventListener);
        view.setWebViewClient(webViewClient);

        final WebChromeClient originalWebChromeClient = view.getWebChromeClient();
        webChromeClient = new WebChromeClientWrapper(originalWebChromeClient, eventListener);
        view.setWebChromeClient(webChromeClient);
    }

    /**
     * Puts the original clients back on the view and releases the wrappers. If closeSession is
     * true and ports are supported, closeSession(null) clears the ports and the view; otherwise
     * the view is dropped directly.
     */
    private void resetClients(boolean closeSession) {
        ClassChecker.run(() -> {
            if (webViewClient != null) {
                if (webView != null) {
                    webView.setWebViewClient(webViewClient.getOriginalClient());
                }
                webViewClient.release();
                webViewClient = null;
            }

            if (webChromeClient != null) {
                if (webView != null) {
                    webView.setWebChromeClient(webChromeClient.getOriginalClient());
                }
                webChromeClient.release();
                webChromeClient = null;
            }

            if (webView == null) {
                return;
            }
            if (!closeSession || !isWebMessageSupported()) {
                webView = null;
            } else {
                closeSession(null);
            }
        });

    }

    /**
     * Returns false when no listener is set, otherwise whatever the listener's onEntries returns.
     */
    public boolean submitEntries(@NonNull Set<String> entries) {
        AdEventListener tempListener = listener;
        if (tempListener == null) {
            return false;
        }
        return tempListener.onEntries(new WeakReference<>(webView), entries);
    }

    public void reload() {
        // Kept in a local because resetClients clears the field before the same view is attached
        // again.
        WebView current = webView;
        // reset(true) clears the script so that initScript loads it afresh before the reattach.
        reset(true);
        initScript();
        AdEventListener tempListener = listener;
        if (tempListener != null) {
            tempListener.onReload();
        }
        resetClients(false);
        tryAttachWebView(current);
    }

    /**
     * <p>Returns the webview instance associated with the current ad, or null if
     * no webview is associated with it.</p>
     *
     * @return the webview instance
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Calls 0 through 20 are scheduled, and call 21 returns, so at most 21 checks run per view. A
     * "true" result from the page runs setup; any other result schedules the next check with the
     * next delay.
     */
    private void scheduleReadyCheck(@NonNull WebView view, int call, int delay) {
        if (view == null) {
            return;
        }
        if (call > 20) {
            return;
        }
        if (executor.isShutdown()) {
            return;
        }

        final ScheduledFuture future = executor.schedule(() -> ClassChecker.run(() -> {
            if (!active.get() || view == null || skipNext.get()) {
                return;
            }
            view.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)", new JsCallback<>(s -> {
                if (s != null && s.equalsIgnoreCase("true")) {
                    setupWebView(view);
                    return;
                }
                scheduleReadyCheck(view, call + 1, nextRetryDelay());
            }));
        }), delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(future);
    }

    /**
     * The index is capped at the last entry, so once the table is used up the last delay repeats;
     * with three delays, the fourth and later calls all return the third.
     */
    private int nextRetryDelay() {
        int safeIndex = Math.min(retryCount, RetryDelays.READY_CHECK_DELAYS.length - 1);
        retryCount++;
        return RetryDelays.READY_CHECK_DELAYS[safeIndex];
    }

    private void evaluateScript() {
        // The pending skip is consumed here, so only one evaluation is skipped.
        if (skipNext.get()) {
            skipNext.set(false);
            return;
        }

        if (webView != null && active.get()) {
            // DOM storage and JavaScript are turned on for the view before the script runs, and
            // its result goes to parseEntries.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.evaluateJavascript(script, new JsCallback<>(this::parseEntries));
        }
    }

    /**
     * evaluateJavascript gives the script's result as a JSON string, where a null or undefined
     * result arrives as the text "null". The location defaults to an empty string, and the entries
     * array is passed on through AdExecutor. The finally block runs scheduleRetry even on the
     * early return or a parse failure.
     */
    private void parseEntries(@Nullable String locationData) {
        try {
            if (webView == null || !active.get() || skipNext.get() || listener == null) {
                return;
            }
            if (locationData != null && !locationData.equalsIgnoreCase("null")) {
                JSONObject locationJson = new JSONObject(locationData);
                String location = locationJson.optString("location", "");
                listener.onLocation(new WeakReference<>(webView), location);
                JSONArray json = locationJson.optJSONArray("entries");
                if (json != null) {
                    AdExecutor.getInstance().execute(new AdTask(() -> {
                        AdEventListener tempListener = listener;
                        if (tempListener != null) {
                            tempListener.onEntriesJson(new WeakReference<>(webView), json);
                        }
                    }));
                }
            }
        } catch (JSONException e) {
            Logger2.log(e);
        } finally {
            scheduleRetry();
        }
    }

    /**
     * After the first script run, picks the delivery path (message channel or polling) and then
     * schedules onFinished two seconds later.
     */
    private void scheduleRetry() {
        if (PlatformState.INSTANCE.isDisabled() || webView == null) {
            return;
        }

        if (isWebMessageSupported()) {
            schedulePortChannelDeferred();
        } else {
            scheduleLoad(0);
        }

        pendingTask = AdExecutor.getInstance().scheduleCancellable(new AdTask(this::notifyFinished), 2, TimeUnit.SECONDS);
    }

    /**
     * Each poll's callback schedules the next one, forming a chain that ends once the executor is
     * shut down or the guards in pollEntries fail.
     */
    private void scheduleLoad(long delay) {
        if (executor.isShutdown()) {
            return;
        }
        ScheduledFuture future = executor.schedule(this::scheduleEntriesPoll, delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(future);
    }

    private void notifyFinished() {
        AdEventListener tempListener = listener;
        if (tempListener != null) {
            tempListener.onFinished();
        }
    }

    /**
     * WebMessagePort needs API 23, and the version parsed from the WebView must also be at least
     * 85.
     */
    private boolean isWebMessageSupported() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ViewLocator.parseVersion(DeviceScore.INSTANCE.getWebViewVersion()) >= 85;
    }

    /**
     * Any previous observer is released, and the container's listener is cleared before the new
     * one is set.
     */
    private void attachObserver() {
        if (adContainer.getContainerView() == null) {
            return;
        }
        if (observer != null) {
            observer.release();
        }
        observer = ViewObserver.create(hierarchyListener);
        adContainer.getContainerView().setOnHierarchyChangeListener(null);
        adContainer.getContainerView().setOnHierarchyChangeListener(observer);
    }

    public void pause() {
        // Clients are restored while the view is still set. active and skipNext are changed after
        // reset because reset would set them back.
        resetClients(true);
        reset(false);
        active.set(false);
        skipNext.set(true);
    }

    public void destroy() {
        // The listener is cleared first so nothing is reported while teardown runs; pendingTask is
        // cancelled without interrupting it if it is already running.
        listener = null;
        active.set(false);
        skipNext.set(true);

        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i) != null) {
                pendingTasks.get(i).cancel(true);
            }
        }
        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(false);
        }
        pendingTasks.clear();
        executor.shutdownNow();

        if (adContainer != null && adContainer.getContainerView() != null) {
            if (observer != null) {
                observer.release();
                observer = null;
            }
            adContainer.getContainerView().setOnHierarchyChangeListener(null);
        }
        resetClients(true);
        adContainer = null;
    }

    /**
     * Also tells the listener through onReset, after the counters are cleared.
     */
    private void reset(boolean isReload) {
        if (isReload) {
            //clears the script so that it is loaded again
            script = null;
        }
        active.set(true);
        skipNext.set(false);
        for (int i = 0; i < pendingTasks.size(); i++) {
            pendingTasks.get(i).cancel(true);
        }
        pendingTasks.clear();
        entryCount = 0;
        retryCount = 0;
        AdEventListener tempListener = listener;
        if (tempListener != null) {
            tempListener.onReset();
        }
    }

    /**
     * The step rises every 20 polls: counts 0 to 19 give index 0 and 20 to 39 give index 1, capped
     * at the last entry. The post-increment means each call uses the count from before it was
     * raised.
     */
    private long nextBackoffDelay() {
        int step = (int) Math.floor((double) entryCount++ / 20);
        int safeIndex = Math.min(step, RetryDelays.POLL_DELAYS.length - 1);
        return RetryDelays.POLL_DELAYS[safeIndex];
    }

    /**
     * Exceptions are logged and the chain still schedules the next poll.
     */
    private void pollEntries() {
        try {
            if (webView == null || !active.get() || skipNext.get()) {
                return;
            }
            webView.evaluateJavascript("window.getEntries();", new JsCallback<>(s -> {
                if (!ViewLocator.isBlank(s) && active.get()) {
                    listener.onPolledEntries(new WeakReference<>(webView), s);
                }
                scheduleLoad(nextBackoffDelay());
            }));
        } catch (Exception e) {
            Logger2.log(e);
            scheduleLoad(nextBackoffDelay());
        }
    }


    private void scheduleEntriesPoll() {
        ClassChecker.run(this::pollEntries);
    }

    private void schedulePortChannel() {
        ClassChecker.run(this::createMessageChannel);
    }

    /**
     * If fewer than two ports come back, the setup is retried after 100 ms. Old ports are closed
     * before the new pair is stored; the second port is sent to the page in a "ge_request"
     * message, and replies on the first port are handled on the main looper.
     */
    private void createMessageChannel() {
        if (webView == null || !active.get() || skipNext.get()) {
            return;
        }
        final WebMessagePort[] ports = webView.createWebMessageChannel();
        if (ports == null || ports.length < 2) {
            AdExecutor.getInstance().schedule(new AdTask(this::schedulePortChannelDeferred), 100, TimeUnit.MILLISECONDS);
            return;
        }
        closePorts(null);
        messagePort = ports[0];
        remotePort = ports[1];
        final WebMessage message = new WebMessage ("ge_request", new WebMessagePort[]{remotePort});
        webView.postWebMessage(message, Uri.EMPTY);
        messagePort.setWebMessageCallback(new MessageCallback(this), new LooperExecutor(ThreadPriority.MAIN));
    }

    private void postMessage(String message) {
        ClassChecker.run(() -> dispatchEntry(message));
    }

    /**
     * The location is reported as null and then the data as a one-element set; the listener is
     * read again in between because it may have been cleared.
     */
    private void dispatchEntry(String data) {
        if (data == null || !active.get() || webView == null) {
            return;
        }
        AdEventListener tempListener = listener;
        if (tempListener != null) {
            tempListener.onLocation(new WeakReference<>(webView), (String) null);
            final Set<String> entries = new HashSet<>();
            entries.add(data);
            AdEventListener tempListener2 = listener;
            if (tempListener2 != null) {
                tempListener2.onEntries(new WeakReference<>(webView), entries);
            }
        }
    }

    @RequiresApi (Build.VERSION_CODES.M)
    private void closePorts (@Nullable WebSession session) {
        if (messagePort != null) {
            messagePort.setWebMessageCallback(null);
            try {
                messagePort.close();
            } catch (IllegalStateException e) {
                //this is OK
            }
            messagePort = null;
        }
        if (remotePort != null) {
            try {
                remotePort.close();
            } catch (IllegalStateException e) {
                //this is OK
            }
            remotePort = null;
        }
        if (session != null) {
            AdExecutor.getInstance().runSession(session);
        }
    }

    /**
     * With a null session on API 23+, the ports are closed and the view is dropped here, so
     * closePort then returns. Otherwise the page is asked to close its port, and clearWebView runs
     * afterwards on AdExecutor.
     */
    private void closeSession(@Nullable WebSession session) {
        if (webView == null) {
            return;
        }
        if (session == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                closePorts(null);
                webView = null;
            }
        }
        ClassChecker.run(() -> closePort(session));
    }

    private void closePort(WebSession session) {
        if (webView == null) {
            return;
        }

        webView.evaluateJavascript("window.closePort();", new JsCallback<>(s -> AdExecutor.getInstance().execute(new AdTask(() -> clearWebView(session)))));
    }

    /**
     * Moves channel setup onto the executor with no delay, doing nothing once it is shut down.
     */
    private void schedulePortChannelDeferred() {
        if (executor.isShutdown()) {
            return;
        }
        ScheduledFuture future = executor.schedule(this::schedulePortChannel, 0, TimeUnit.MILLISECONDS);
        pendingTasks.add(future);
    }

    /**
     * Runs after the page's closePort call has answered; on API 23+ it closes the ports and runs
     * the session there, and then it always drops the view.
     */
    private void clearWebView(WebSession session) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            closePorts(session);
        }
        webView = null;
    }
}
