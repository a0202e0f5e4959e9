/*
 * Checks the interstitial through JsSide: props and commands go in as React Native would send
 * them, and the events JS gets back are checked in order. Command 1 loads and command 3 shows.
 */
package fi.seltemex.rap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.SDKSettings;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ArInterstitial view, made and driven through its manager as React Native does. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
  private static final String INTERSTITIAL = "ArInterstitial";
  private final JsSide js = new JsSide(false);

  private ArInterstitialView interstitial(Object... props) {
    // Every interstitial here gets tag 5, so the tests tell events apart by name and order only.
    return js.createView(INTERSTITIAL, 5, props);
  }

  @Test
  public void loadSendsLoadedOrFailed() {
    js.command(INTERSTITIAL, interstitial("placementId", "123"), 1);
    // The second view has no placementId, so its load fails after the first one's load succeeded.
    js.command(INTERSTITIAL, interstitial(), 1);
    assertEquals(Arrays.asList("onAdLoaded", "onAdFailed"), js.eventNames());
    assertTrue(js.event("onAdFailed").hasKey("code"));
    assertTrue(js.event("onAdFailed").hasKey("message"));
  }

  @Test
  public void showExpandsAndClosesAfterAutoCloseAfter() {
    ArInterstitialView view = interstitial("placementId", "123", "autoCloseAfter", 5);
    js.command(INTERSTITIAL, view, 1);
    js.command(INTERSTITIAL, view, 3);
    assertEquals(Arrays.asList("onAdLoaded", "onShowInterstitial", "onAdExpanded"), js.eventNames());
    assertTrue(js.event("onShowInterstitial").getBoolean("shown"));
    // autoCloseAfter 5 closes the shown ad by itself, which shows up as onAdCollapsed once five
    // seconds pass on the main looper.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals("onAdCollapsed", js.eventNames().get(3));
  }

  @Test
  public void showReportsNothingShownBeforeALoadAndAutoShowShowsOnLoad() {
    // Showing before any load reports shown false and nothing else.
    js.command(INTERSTITIAL, interstitial("placementId", "123"), 3);
    assertFalse(js.event("onShowInterstitial").getBoolean("shown"));
    js.events.clear();

    // manualShowRef true makes a load show the ad straight away, with no command 3.
    js.command(INTERSTITIAL, interstitial("placementId", "123", "manualShowRef", true), 1);
    assertEquals(Arrays.asList("onAdLoaded", "onShowInterstitial", "onAdExpanded"), js.eventNames());
  }

  @Test
  public void keywordsKeepStringsNumbersAsIntsAndArrayItems() {
    ArInterstitialView view = interstitial("keywords", JavaOnlyMap.of("s", "a", "n", 3.7,
      "b", true, "m", JavaOnlyMap.of(), "list", JavaOnlyArray.of("x", 2, false)));
    // The keyword rules match the banner's: booleans and maps are dropped, numbers are cut to
    // ints, list items are split into pairs, and an update replaces the whole set.
    String keywords = ((InterstitialAdView) view.getChildAt(0)).getCustomKeywords().toString();
    assertEquals(4, ((InterstitialAdView) view.getChildAt(0)).getCustomKeywords().size());
    assertTrue(keywords.contains("Pair{n 3}"));
    assertTrue(keywords.contains("Pair{list 2}"));
    js.update(INTERSTITIAL, view, "keywords", JavaOnlyMap.of("s", "b"));
    assertEquals("[Pair{s b}]", ((InterstitialAdView) view.getChildAt(0)).getCustomKeywords().toString());
  }

  @Test
  public void locationSwitchesOnAndOffAndConsentReachesTheSdk() {
    ArInterstitialView view = interstitial("tcString", "TC", "location", JavaOnlyMap.of(
      "latitude", 60.1, "longitude", 24.9, "accuracy", 3, "zipCode", "00100", "countryCode", "FI"));
    assertTrue(SDKSettings.getLocationEnabled());
    // accuracy sets the decimal digits, and a zipCode given with a countryCode sets the geo
    // override.
    assertEquals(3, SDKSettings.getLocationDecimalDigits());
    assertEquals("00100", SDKSettings.getGeoOverrideZipCode());
    // tcString reaches the SDK's GDPR consent string.
    assertEquals("TC", ANGDPRSettings.getConsentString(js.context));
    // Latitude and longitude without accuracy turn location off, and so does null.
    js.update(INTERSTITIAL, view, "location", JavaOnlyMap.of("latitude", 60.1, "longitude", 24.9));
    assertFalse(SDKSettings.getLocationEnabled());
    js.update(INTERSTITIAL, view, "location", JavaOnlyMap.of(
      "latitude", 60.1, "longitude", 24.9, "accuracy", 3));
    js.update(INTERSTITIAL, view, "location", null);
    assertFalse(SDKSettings.getLocationEnabled());
  }

  @Test
  public void adEventsReachJs() {
    ArInterstitialView view = interstitial();
    InterstitialAdView ad = (InterstitialAdView) view.getChildAt(0);
    // The callbacks are called directly to test only the forwarding: each one has its own event
    // name, and the click with a URL adds a url key.
    view.onAdClicked(ad);
    view.onAdClicked(ad, "https://ads.example/click");
    view.onAdImpression(ad);
    assertEquals(Arrays.asList("onAdClicked", "onAdClickedUrl", "onAdImpression"), js.eventNames());
    assertEquals("https://ads.example/click", js.event("onAdClickedUrl").getString("url"));
  }
}
