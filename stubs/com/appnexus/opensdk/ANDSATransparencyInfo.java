// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSATransparencyInfo {
  private final String domain;
  private final ArrayList<Integer> dsaParams;

  public ANDSATransparencyInfo(String domain, ArrayList<Integer> dsaParams) {
    this.domain = domain;
    this.dsaParams = dsaParams;
  }

  public String getDomain() {
    return domain;
  }

  public ArrayList<Integer> getDSAParams() {
    return dsaParams;
  }
}
