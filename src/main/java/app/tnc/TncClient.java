/*
 * Builds a TncRequester from Builder settings, with all three timeouts in milliseconds and an
 * optional ProbeTask placed ahead of the caller's interceptors. init ties the client to a per-id
 * TncState from TncRegistry and runs one-time setup under that state's lock, reading saved probe
 * values from SharedPreferences when r.c returns true. start then launches the registry's probe
 * task for the process kinds it selects. init must run before start, since start and the probe
 * read instanceId, which stays 0 until init sets it.
 */
package app.tnc;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.Interceptor2;
import app.net.HttpClient;
import app.net.impl.client.TncRequester;
import app.tnc.request.ConfigFetcher;
import app.tnc.request.ConfigSyncer;
import app.tnc.core.Prober;
import app.tnc.core.ProbeTask;
import app.tnc.core.TncRegistry;
import app.tnc.core.TncSettings;
import app.tnc.core.TncState;
import app.tnc.log.TncLog;

import com.bytedance.sdk.component.utils.r;
import com.bytedance.sdk.openadsdk.n.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class TncClient {

  /**
   * Shared by every ConfigFetcher and ConfigSyncer this client hands out.
   */
  public TncRequester client;

  /**
   * Null when the builder disabled probing; init checks for that before copying the id.
   */
  public ProbeTask probe;

  public int instanceId;

  public TncClient(Builder builder) {

    HttpClient.Builder clientBuilder = new HttpClient.Builder();
    clientBuilder.connectTimeout = builder.connectTimeout;
    clientBuilder.connectTimeoutUnit = TimeUnit.MILLISECONDS;
    clientBuilder.writeTimeout = builder.writeTimeout;
    clientBuilder.writeTimeoutUnit = TimeUnit.MILLISECONDS;
    clientBuilder.readTimeout = builder.readTimeout;
    clientBuilder.readTimeoutUnit = TimeUnit.MILLISECONDS;
    // The probe is added first, so it sits before any caller interceptor in the list.
    if (builder.probeEnabled) {
      probe = new ProbeTask();
      clientBuilder.interceptors.add(probe);
    }
    if (builder.interceptors != null && builder.interceptors.size() > 0) {
      for (Iterator<Interceptor2> iterator = builder.interceptors.iterator();
          iterator.hasNext();
          ) {
        clientBuilder.interceptors.add(iterator.next());
      }
    }
    this.client = new TncRequester(clientBuilder);
  }

  public final void init(Context context, b_2 config) {
    instanceId = config.e();
    if (probe != null) {
      probe.instanceId = instanceId;
    }
    int i = instanceId;
    // These two writes happen on every init call, outside the lock, so a later config replaces an
    // earlier one for the same id.
    TncRegistry.getInstance().getState(i).configLoaded = true;
    TncRegistry.getInstance().getState(instanceId).config = config;
    TncState state = TncRegistry.getInstance().getState(instanceId);
    boolean isMainProcess = r.c(context);
    // Locking the state and testing initialized makes the setup below run once per id, even when
    // several clients share that id.
    synchronized (state) {
      if (!state.initialized) {
        state.context = context;
        state.isMainProcess = isMainProcess;
        state.prober = new Prober(state.context, state.instanceId, state.isMainProcess);
        // Outside this branch probeCmd and probeVersion keep whatever values the state already
        // holds.
        if (state.isMainProcess) {
          SharedPreferences sharedPreferences = state.context.getSharedPreferences(
              state.getPrefsName(), 0);
          state.probeCmd = sharedPreferences.getInt("tnc_probe_cmd", 0);
          state.probeVersion = sharedPreferences.getLong("tnc_probe_version", 19700101000L);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("initTnc, isMainProc: ");
        sb.append(isMainProcess);
        sb.append(" probeCmd: ");
        sb.append(state.probeCmd);
        sb.append(" probeVersion: ");
        sb.append(state.probeVersion);
        TncLog.info("TNCManager", sb.toString());
        TncRegistry registry = TncRegistry.getInstance();
        int id = state.instanceId;
        Context context1 = state.context;
        state.probeTask = registry.createProbeTask(id, context1);
        state.initialized = true;
      }
    }
  }

  public final ConfigFetcher getFetcher() {
    // Each call returns a new wrapper; only the client is shared.
    return new ConfigFetcher(this.client);
  }

  public final ConfigSyncer getUpdater() {
    return new ConfigSyncer(this.client);
  }

  public final void start(Context context, boolean isPrimaryProcess) {
    boolean isPushProcess = false;
    TncSettings.started = true;
    // A null process name counts as not a push process.
    String processName = r.a(context);
    if (processName != null && (processName.endsWith(":push") || processName.endsWith(":pushservice"))) {
      isPushProcess = true;
    }
    // push processes, and other non-main processes when requested
    if (isPushProcess || !r.c(context) && isPrimaryProcess) {
      TncRegistry.getInstance().createProbeTask(instanceId, context).startTnc();
      TncRegistry.getInstance().createProbeTask(instanceId, context).setEnabled(false);
    }
    // Runs whenever r.c is true, regardless of isPrimaryProcess.
    if (r.c(context)) {
      TncRegistry.getInstance().createProbeTask(instanceId, context).startTnc();
      TncRegistry.getInstance().createProbeTask(instanceId, context).setEnabled(false);
    }
  }

  /**
   * Defaults give 10000 ms for the connect, read and write timeouts.
   */
  public static final class Builder {
    public boolean probeEnabled = true;

    public final ArrayList<Interceptor2> interceptors = new ArrayList();

    public int connectTimeout = 10000;

    public int readTimeout = 10000;

    public int writeTimeout = 10000;

    /**
     * Checks run in order: negative value, null unit, more than Integer.MAX_VALUE ms, then
     * rounding to zero; for example 1 with NANOSECONDS becomes 0 ms and is rejected as too small,
     * while 0 of any unit returns 0.
     */
    public static int toIntMillis(long l, TimeUnit timeUnit) {
      if (l >= 0) {
        if (timeUnit != null) {
          long millis = timeUnit.toMillis(l);
          if (millis <= (long) 2147483647) {
            if (millis == 0 && l > 0) {
              throw new IllegalArgumentException("timeout too small.");
            }
            return (int) millis;
          }
          throw new IllegalArgumentException("timeout too large.");
        }
        throw new NullPointerException("unit == null");
      }
      throw new IllegalArgumentException("timeout < 0");
    }
  }
}
