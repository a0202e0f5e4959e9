// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSASettings {
  private static int dsaRequired;
  private static int pubRender;
  private static ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();

  public static void setDSARequired(int required) {
    dsaRequired = required;
  }

  public static int getDSARequired() {
    return dsaRequired;
  }

  public static void setPubRender(int render) {
    pubRender = render;
  }

  public static int getPubRender() {
    return pubRender;
  }

  public static void setTransparencyList(ArrayList<ANDSATransparencyInfo> list) {
    transparencyList = list;
  }

  public static ArrayList<ANDSATransparencyInfo> getTransparencyList() {
    return transparencyList;
  }
}
