// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XandrAd {
  public static void init(int memberId, Context context, boolean preCacheContent,
                          boolean preCacheMraidSupports, InitListener listener) {
    // In this stub, init always reports success on the next main-looper turn, ignores every other
    // argument and does none of the library's set-up.
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(true));
  }
}
