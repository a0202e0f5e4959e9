// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

import android.location.Location;

public class SDKSettings {
  private static boolean locationEnabled = true;
  /**
   * In this stub, this flag is kept but never read, whereas the library uses it to decide whether
   * creatives get the location.
   */
  private static boolean locationEnabledForCreative = true;
  private static int locationDecimalDigits = -1;
  private static Location location;
  private static String geoOverrideZipCode;
  private static String geoOverrideCountryCode;
  /**
   * In this stub, the timeout is only stored; no auction is run, so nothing ever times out.
   */
  private static long auctionTimeout;
  private static boolean aaidUsageDisabled;

  public static boolean getLocationEnabled() {
    return locationEnabled;
  }

  public static void setLocationEnabled(boolean enabled) {
    locationEnabled = enabled;
  }

  public static void setLocationEnabledForCreative(boolean enabled) {
    locationEnabledForCreative = enabled;
  }

  public static int getLocationDecimalDigits() {
    return locationDecimalDigits;
  }

  public static void setLocationDecimalDigits(int digits) {
    locationDecimalDigits = digits;
  }

  public static Location getLocation() {
    return location;
  }

  public static void setLocation(Location value) {
    location = value;
  }

  public static String getGeoOverrideZipCode() {
    return geoOverrideZipCode;
  }

  public static void setGeoOverrideZipCode(String zipCode) {
    geoOverrideZipCode = zipCode;
  }

  public static String getGeoOverrideCountryCode() {
    return geoOverrideCountryCode;
  }

  public static void setGeoOverrideCountryCode(String countryCode) {
    geoOverrideCountryCode = countryCode;
  }

  public static long getAuctionTimeout() {
    return auctionTimeout;
  }

  public static void setAuctionTimeout(long timeout) {
    auctionTimeout = timeout;
  }

  public static boolean isAAIDUsageDisabled() {
    return aaidUsageDisabled;
  }

  public static void disableAAIDUsage(boolean disable) {
    aaidUsageDisabled = disable;
  }
}
