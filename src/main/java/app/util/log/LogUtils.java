/*
 * Forwards messages to android.util.Log at debug, info, warn or error level, but only when
 * SdkManager holds settings and their c() returns true; any exception raised on the way is printed
 * instead of thrown. The tag is the settings' o() value plus "-log", with a caller suffix appended
 * in the tagged variants. The rest of the class holds kotlinx coroutine helpers: lock-state
 * symbols, Empty markers built from them, a mutex factory and an executor-to-dispatcher wrapper.
 */
package app.util.log;

import android.util.Log;

import app.util.SdkManager;

import com.bytedance.sdk.openadsdk.d.p.k;

import java.util.concurrent.Executor;

import kotlinx.coroutines.DispatcherExecutor;
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.Empty;
import kotlinx.coroutines.sync.MutexImpl;

public final class LogUtils {
  public static void logDebug(String message) {
    try {
      k s = SdkManager.getInstance().settings;
      // With no settings yet, the message is dropped silently.
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        // A null o() gives the bare tag "-log".
        if (tag == null) tag = "";
        Log.d(tag + "-log", message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logError(String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        Log.e(tag + "-log", message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logInfo(String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        Log.i(tag + "-log", message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logWarn(String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        Log.w(tag + "-log", message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logDebugTagged(String suffix, String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        // The suffix goes after "-log": o() of "Ad" with suffix "Net" gives the tag "Ad-logNet".
        Log.d(tag + "-log" + suffix, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logWarnTagged(String suffix, String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        Log.w(tag + "-log" + suffix, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void logInfoTagged(String suffix, String message) {
    try {
      k s = SdkManager.getInstance().settings;
      if (s != null) {
        if (!s.c()) return;
        String tag = s.o();
        if (tag == null) tag = "";
        Log.i(tag + "-log" + suffix, message);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static LogUtils DEFAULT;

  public static final Symbol UNLOCK_FAIL = new Symbol("UNLOCK_FAIL");

  public static final Symbol LOCKED = new Symbol("LOCKED");

  public static final Symbol UNLOCKED = new Symbol("UNLOCKED");

  /**
   * Empty markers wrapping the LOCKED and UNLOCKED symbols, one per lock state.
   */
  public static final Empty EMPTY_LOCKED = new Empty(LOCKED);

  public static final Empty EMPTY_UNLOCKED = new Empty(UNLOCKED);

  /**
   * Returns a new mutex that starts unlocked.
   */
  public static MutexImpl Mutex$default() {
     return new MutexImpl(false);
  }

  /**
   * Wraps the executor in a new dispatcher on every call, so two calls with the same executor give
   * distinct dispatchers.
   */
  public static final ExecutorCoroutineDispatcherImpl from(Executor $this$asCoroutineDispatcher) {
    if ($this$asCoroutineDispatcher instanceof DispatcherExecutor) {
      DispatcherExecutor dispatcherExecutor = (DispatcherExecutor) $this$asCoroutineDispatcher;
    }
    return new ExecutorCoroutineDispatcherImpl($this$asCoroutineDispatcher);
  }
}
