// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// Consent is kept where the IAB TCF puts it: the app's default shared preferences.
package com.appnexus.opensdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ANGDPRSettings {
  private static SharedPreferences preferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static void setConsentString(Context context, String consent) {
    preferences(context).edit().putString("IABTCF_TCString", consent).apply();
  }

  public static String getConsentString(Context context) {
    return preferences(context).getString("IABTCF_TCString", "");
  }

  public static void setPurposeConsents(Context context, String purposeConsents) {
    preferences(context).edit().putString("IABTCF_PurposeConsents", purposeConsents).apply();
  }

  /** Null until a consent platform has said whether GDPR applies. */
  public static Boolean getConsentRequired(Context context) {
    SharedPreferences preferences = preferences(context);
    return preferences.contains("IABTCF_gdprApplies")
      ? preferences.getInt("IABTCF_gdprApplies", 0) == 1 : null;
  }
}
