/*
 * Small helpers: a counter bump gated on SdkManager settings, a string interleaver, and a check
 * that throws VerifyException.
 */
package app.util.log;

import androidx.mediarouter.R$integer;

import app.util.SdkManager;

import com.bytedance.sdk.openadsdk.d.p.k;
import com.google.common.base.VerifyException;

import java.util.concurrent.atomic.AtomicLong;

public final class MiscUtils {
  /**
   * Adds only when settings exist and e() returns true; a null counter is ignored.
   */
  public static void addCounter(AtomicLong ctr, int delta) {
    k settings = SdkManager.getInstance().settings;
    if (settings != null) {
      if (!settings.e()) {
        return;
      }
      if (ctr != null) ctr.getAndAdd(delta);
    }
  }

  /**
   * a must be as long as b or one char longer; "ace" and "bd" give "abcde", with the last char of
   * a appended alone.
   */
  public static String mergeStrings(String a, String b) {
    int deltaLen = a.length() - b.length();
    if (deltaLen < 0 || deltaLen > 1) {
      throw new IllegalArgumentException("Invalid input received");
    }
    StringBuilder res = new StringBuilder(a.length() + b.length());
    for (int i = 0; i < a.length(); i++) {
      res.append(a.charAt(i));
      if (b.length() > i) {
        res.append(b.charAt(i));
      }
    }
    return res.toString();
  }

  /**
   * On false, throws with messageTemplate formatted using arg.
   */
  public static void verify(Object arg, String messageTemplate, boolean expression) {
    if (!expression) {
      throw new VerifyException(R$integer.lenientFormat(messageTemplate, arg));
    }
  }
}
