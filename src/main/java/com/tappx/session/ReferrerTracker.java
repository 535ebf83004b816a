/*
 * Tracks an install referrer and turns it into a token that is validated once, with progress saved
 * in SharedPreferences so it survives restarts. Requests come from start() (default options) or
 * from an incoming intent, either through onIntent or the broadcast receiver registered in the
 * constructor. Every request passes handleResult, which checks the enabled flag and saved status,
 * then applyResult. applyResult replays a stored token through handleToken or asks the loader for
 * a fresh result. Loader results reach onResult through MainThreadRunner; there a token is
 * extracted, encoded, stored and then validated, and a failed step schedules a backoff retry.
 */
package com.tappx.session;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReferrerTracker implements ReferrerListener {
    /**
     * SHORT_DELAY_MS is the base unit of the retry backoff, and MAX_DELAY_MS caps any single wait.
     */
    private static final long SHORT_DELAY_MS = TimeUnit.SECONDS.toMillis(30);
    private static final long MAX_DELAY_MS = TimeUnit.HOURS.toMillis(1);

    private final Context context;
    private final AppConfig config;
    private final SharedPreferences prefs;
    private final ReferrerStore store;
    private final Clock clock;
    private final TokenValidator validator;
    private final ResultLoader loader;
    private final TokenEncoder encoder;

    /**
     * Persisted status codes as the code uses them: -1 nothing saved yet, 3 token stored but not
     * yet validated, 1 token validated, 2 gave up (no token, or more than 10 retries).
     */
    private int status;
    private int retryCount;
    /**
     * nextAttemptAt is not persisted, so a new instance starts with no waiting window even when
     * retryCount was restored.
     */
    private long nextAttemptAt;
    /**
     * inProgress blocks every new request while a load or token validation is running;
     * handleToken's finally or a loader error clears it.
     */
    private boolean inProgress;
    /**
     * pendingResult holds the flags of the request that last started a load; the callbacks and
     * handleToken read forced, verbose and dryRun from it.
     */
    private ReferrerResult pendingResult = new ReferrerResult();

    private ResultLoader.LoaderListener loadListener = new ResultLoader.LoaderListener() {
        @Override
        public void onResult(LoadResult loaded) {
            dispatchResult(loaded);
        }

        @Override
        public void onError(LoaderError error) {
            // Forced requests never add to the retry count or open a waiting window.
            if (!pendingResult.forced) {
                scheduleRetry();
            }
            setInProgress(false);
        }
    };

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    private String readStoredToken() {
        return prefs.getString("tappx_ircrs_M9WaBS95oJeIBEPuVXGo", null);
    }

    // Exponential backoff: retryCount * 2^retryCount * 30s, capped at one hour.
    private long computeBackoffMs() {
        long attempt = retryCount;
        long weightedDelay = attempt * ((long) Math.pow(2, attempt)) * SHORT_DELAY_MS;
        return Math.min(weightedDelay, MAX_DELAY_MS);
    }

    private void storeToken(String token) {
        // Passing null removes the preference key, which is how handleToken clears the token after
        // it validates.
        prefs.edit()
                .putString("tappx_ircrs_M9WaBS95oJeIBEPuVXGo", token)
                .apply();
    }

    /**
     * Loads the stored status and retry count, and starts waiting for a new referrer from an intent.
     */
    public ReferrerTracker(Context context, AppConfig config, ResultLoader loader, SharedPreferences prefs, ReferrerStore store, TokenValidator validator, Clock clock, TokenEncoder encoder) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.loader = loader;
        this.prefs = prefs;
        this.store = store;
        this.validator = validator;
        this.clock = clock;
        this.encoder = encoder;

        // State is loaded before the receiver is registered, so an intent that arrives at once is
        // checked against the saved status and retry count.
        loadStatus();
        loadRetryCount();
        registerInstallReceiver(context);
    }

    private void loadRetryCount() {
        this.retryCount = prefs.getInt("tappx_ircrs_R0fodKLq5fc9QRuoRQ2A", 0);
    }

    private void loadStatus() {
        this.status = prefs.getInt("tappx_ircrs_6JWOwImDjcHdgisDZRu6", -1);
    }

    private void scheduleRetry() {
        // The count is incremented before the delay is computed, and setRetryCount may switch the
        // status to 2 once the count passes 10.
        setRetryCount(retryCount + 1);
        this.nextAttemptAt = clock.now() + computeBackoffMs();
    }

    /**
     * Returns a label for log messages only; it has no effect on control flow.
     */
    private String statusLabel(int code) {
        switch (code) {
            case 1:
                return StringCipher.decrypt("x/13GtLnR2rGdcPLSIvzdQ");

            case 2:
                return StringCipher.decrypt("PaOr5fIJY6GfJTZPpOTvPA");

            case 3:
                return StringCipher.decrypt("mbbKOpkCuwnL+WWOhMxYZQ");

            default:
                return StringCipher.decrypt("h09caT7xP+c0jPEpDLxb3Q");
        }
    }

    /*
     * process the result to get a token
     * Rules and conditions:
     * 1) Do not process if it's already in progress
     * 2) Do not process if a stored token is pending. Check is not a force
     * 3) Do not process if still inside a waiting window. Check is not a force.
     */
    private void applyResult(ReferrerResult result) {
        // A second request arriving during a load or validation is dropped, not queued.
        if (inProgress) {
            if (result.verbose) {
                logDebug(StringCipher.decrypt("YZZwHqPzK+iXOZdPmstFuKdACjUycywvmZgbZoLTMKXSBOsvwTWkbsOEsgNWJ/CHmxWca6QOdHjjxLzZf0FrBA"));
            }
            return;
        }

        if (!result.forced) {
            // For non-forced requests, a saved, not yet validated token is replayed first, and the
            // loader is not called.
            if (tryStoredToken()) return;
        }

        // Inside the backoff window only a forced request may go on to load.
        if (nextAttemptAt > clock.now() && !result.forced) {
            return;
        }

        if (result.verbose) {
            logDebug(StringCipher.decrypt("pbvRRAWIkE2ZQhgyx14rGevod4pc6oj936XUTnVUJiZOGWOWonnwEJo6ZHkVx/gj"));
        }
        // pendingResult and inProgress must be set before load(), because the listener may call
        // back and read them.
        pendingResult = result;
        setInProgress(true);

        loader.load(loadListener);
    }

    /**
     * Starts a referrer check with default options.
     */
    @Override
    public void start() {
        handleResult(new ReferrerResult());
    }

    private void handleResult(ReferrerResult result) {
        // When the config is disabled, every request is ignored, forced ones included.
        if (!config.isEnabled()) {
            if (result.verbose) {
                logDebug(StringCipher.decrypt("osxZBo0+72mDtxL8Km08Kczn14GlT5MjY4EpN798huNF1x3z3PB4kcXYzS3AGG59"));
            }
            return;
        }


        // Only status -1 (fresh) or 3 (token awaiting validation) lets a non-forced request
        // through; for example, status 1 after a successful validation stops every later
        // non-forced request.
        if (!result.forced && (status != -1 && status != 3)) {
            if (result.verbose) {
                logDebug(StringCipher.decrypt("7jL2tEMvXww3RysMqk/MgmEgnZBtn/UbD6GJoKr3R22JpAGF1Cyr5zyQQSCDM8BE"), statusLabel(status));
            }
            return;
        }

        applyResult(result);
    }

    private boolean tryStoredToken() {
        String token = readStoredToken();
        if (token != null) {
            // The flag is raised before posting, so no request can slip in before handleToken
            // runs; handleToken then uses the flags of the previous pendingResult, since this path
            // does not replace it.
            setInProgress(true);
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    handleToken(token);
                }
            });
            return true;
        }
        return false;
    }

    public void setInProgress(boolean value) {
        this.inProgress = value;
    }

    public void setStatus(int status) {
        // A forced request changes state in memory and on disk only through the retry count, never
        // through the status.
        if (pendingResult.forced) {
            return;
        }
        this.status = status;
        prefs.edit().putInt("tappx_ircrs_6JWOwImDjcHdgisDZRu6", status).apply();
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
        prefs.edit().putInt("tappx_ircrs_R0fodKLq5fc9QRuoRQ2A", count).apply();
        // The 11th consecutive retry marks the tracker as given up (status 2), which then blocks
        // non-forced requests in handleResult.
        if (count > 10) {
            setStatus(2);
        }
    }

    private void dispatchResult(final LoadResult result) {
        // The loader result is handed to MainThreadRunner, the same way tryStoredToken schedules
        // handleToken.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    private void onResult(LoadResult result) {
        ReferrerResult lastResult = pendingResult;

        if (lastResult.referrer != null) {
            if (lastResult.verbose) {
                logDebug(StringCipher.decrypt("EZLZ4UKD0TMpdf9tP/FRCSQ/ECepU+fmbXImxyJWCVk"), result.getSummary());
            }
            // The referrer copied from the intent extras is passed into the loaded result before a
            // token is extracted.
            result.deliver(lastResult.referrer);
        }

        if (lastResult.verbose) {
            logDebug(StringCipher.decrypt("EZLZ4UKD0TMpdf9tP/FRCSQ/ECepU+fmbXImxyJWCVk"), result.getSummary());
        }

        // The second argument is true only for a real run, not for a dry run.
        String token = store.extractToken(result, !lastResult.dryRun);
        if (token != null) {
            String finalToken = encoder.buildToken(token);
            if (lastResult.verbose) {
                logDebug("TI= " + token);
            }
            if (lastResult.verbose) {
                logDebug(StringCipher.decrypt("66Ojf8vZhSe32KOIGBnpPg"), finalToken);
            }
            if (!lastResult.dryRun) {
                // The token is saved and status 3 set before validation, so a failure or process
                // death leaves it for tryStoredToken to replay on the next request.
                storeToken(finalToken);
                setStatus(3);
                handleToken(finalToken);
            } else {
                // A dry run only logs the validator's description of the token and persists
                // nothing.
                logDebug(validator.describe(finalToken));
                setInProgress(false);
            }
        } else {
            if (lastResult.verbose) {
                logDebug(StringCipher.decrypt("IovS9pnQQHZKiKjE1j/4djsofx8XTeWYuY1gzVfwMkftuIcfvRX4w9vVlmxVJ4fe"));
            }
            // With no token there is nothing to retry, so the status goes straight to given up.
            setStatus(2);
            setInProgress(false);
        }
    }

    private void handleToken(String token) {
        try {
            if (pendingResult.verbose) {
                logDebug(StringCipher.decrypt("gWEH5FIh2K7Pn+qOKOAQ4a4ga69QD2nWtgNQRMIT2ak"), token);
            }
            if (validator.validate(token)) {
                storeToken(null);
                if (pendingResult.verbose) {
                    logDebug(StringCipher.decrypt("kIALIU87H8md0wl4Dysn24+/SRsbia9On1o8rKr/ZIo"));
                }
                // Status 1 makes handleResult reject every later non-forced request.
                setStatus(1);
            } else {
                if (pendingResult.verbose) {
                    logDebug(StringCipher.decrypt("kIALIU87H8md0wl4Dysn22Qe8t0bfiR0AtU8PIYh/F8"));
                }
                // The stored token is kept on rejection, so a later request after the backoff
                // replays it rather than reloading.
                if (!pendingResult.forced) {
                    scheduleRetry();
                }
            }
        } catch (Exception e) {
            if (pendingResult.verbose) {
                logDebug(StringCipher.decrypt("PNnwozv4VgkEwm4o29CzKHjyGCuvz/B4DIeKPU38ay84WQChU/DuBxq3SMtCtD5i"));
            }
            if (pendingResult.verbose) {
                e.printStackTrace();
            }

            if (!pendingResult.forced) {
                scheduleRetry();
            }
        } finally {
            // Runs on success, rejection and exception alike, so the tracker never stays locked.
            setInProgress(false);
        }
    }

    /**
     * Handle an incoming intent and analyze its referrer content.
     */
    private void handleIntent(Intent intent) {
        // The optional "ilp" extra is printed verbatim before the referrer bundle is processed.
        if (intent.hasExtra("ilp")) {
            DebugLog.print(intent.getStringExtra("ilp"));
        }
        logDebug(StringCipher.decrypt("ZHwm/p55eKyr6hgCQiqByA"), intent.getAction());
        handleReferrerBundle(intent.getExtras());
    }

    private void handleReferrerBundle(Bundle extras) {
        logDebug(StringCipher.decrypt("KfpAMXqgMZQvjBkO+O35Y/pOL13yT9Hg1IHmnRX7hBXG8TEU97ObwLOTdV2qxr8R"), statusLabel(status), String.valueOf(retryCount));

        // Intent-driven requests are always dry runs with logging on; the presence of an "f" key,
        // whatever its value, makes the request forced.
        ReferrerResult result = new ReferrerResult();
        result.dryRun = true;
        result.verbose = true;
        if (extras != null) {
            result.forced = extras.containsKey("f");
            if (extras.containsKey("referrer")) {
                result.referrer = extras.getString("referrer");
            }
        }
        handleResult(result);
    }


    /**
     * Notification that a new intent has arrived, with referrer data.
     */
    @Override
    public void onIntent(Intent intent) {
        handleIntent(intent);
    }

    private void logDebug(String message, Object... args) {
        try {
            // A format error in the message is caught and printed, so logging can never break a
            // request.
            DebugLog.log("[" + context.getPackageName() + "] TI: " + String.format(Locale.US, message, args));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerInstallReceiver(Context context) {
        // From API 33 an export flag is required; RECEIVER_EXPORTED lets broadcasts from other
        // apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(installReceiver, new IntentFilter("com.tappx.INSTALL_REFERRER"), Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(installReceiver, new IntentFilter("com.tappx.INSTALL_REFERRER"));
        }
    }
}
