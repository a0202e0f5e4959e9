/*
 * Runs the library the way an app would, through JsSide with printing on, so each module answer
 * and each view event is written to standard output instead of being asserted.
 */
package fi.seltemex.rap.core;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: React Native's part, played under Robolectric (the Android host here),
 * calling the library through its package and printing what came back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    JsSide js = new JsSide(true);
    js.call("AlmaCoreNativeStorage", "set", "greeting", "hello");
    js.call("AlmaCoreNativeStorage", "get", "greeting");
    js.call("AlmaRapAdvertisingId", "getId");

    // Tag 11 here and 21 below mark which view each printed event comes from.
    ARBannerView banner = js.createView("ARBanner", 11, "placementId", "12345",
      "sizes", JavaOnlyArray.of(JavaOnlyArray.of(300, 250)),
      "keywords", JavaOnlyMap.of("section", "news"));
    js.command("ARBanner", banner, 1);
    js.drop("ARBanner", banner);

    ArInterstitialView interstitial = js.createView("ArInterstitial", 21, "placementId", "67890");
    // Command 1 loads the interstitial and command 3 shows it.
    js.command("ArInterstitial", interstitial, 1);
    js.command("ArInterstitial", interstitial, 3);
  }
}
