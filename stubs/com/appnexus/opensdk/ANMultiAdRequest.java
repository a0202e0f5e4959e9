// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// A multi-ad request loads its ad units together; each answers its own listener.
package com.appnexus.opensdk;

import android.content.Context;

public class ANMultiAdRequest {
  private final AdView[] adUnits;

  /**
   * In this stub, context and memberId are ignored and the units load one by one, whereas the
   * library sends them as one combined request.
   */
  public ANMultiAdRequest(Context context, int memberId, AdView... adUnits) {
    this.adUnits = adUnits;
  }

  public boolean load() {
    for (AdView adUnit : adUnits) {
      adUnit.loadAd();
    }
    return true;
  }
}
