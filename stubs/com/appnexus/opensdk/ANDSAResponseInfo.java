// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// The DSA part of a response; this stand-in answers with what the request's settings asked for.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSAResponseInfo {
  private final int adRender;
  private final ArrayList<ANDSATransparencyInfo> transparencyList;

  ANDSAResponseInfo(int adRender, ArrayList<ANDSATransparencyInfo> transparencyList) {
    this.adRender = adRender;
    this.transparencyList = transparencyList;
  }

  public int getAdRender() {
    return adRender;
  }

  public ArrayList<ANDSATransparencyInfo> getTransparencyList() {
    return transparencyList;
  }
}
