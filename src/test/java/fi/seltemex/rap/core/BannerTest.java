/*
 * Checks the banner end to end through JsSide. Each test creates views from props as React Native
 * would, sends numbered commands, and reads the direct events recorded for JS. Command 1 loads, 2
 * lazy-loads, 3 completes a lazy load and 999 asks for debug info, as the tests below show. Event
 * order and the view tag on each event are part of what is checked.
 */
package fi.seltemex.rap.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.SDKSettings;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ARBanner view, made and driven through its manager as React Native does. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
  private static final String BANNER = "ARBanner";
  private final JsSide js = new JsSide(false);

  private ARBannerView banner(int tag, Object... props) {
    return js.createView(BANNER, tag, props);
  }

  private static JavaOnlyArray sizes(int width, int height) {
    // Props take sizes as a list of [width, height] pairs; this builds a list of one.
    return JavaOnlyArray.of(JavaOnlyArray.of(width, height));
  }

  @Test
  public void loadSendsSizeThenAnalyticsWithSizesAsWidthAndHeight() {
    ARBannerView view = banner(1, "placementId", "123", "sizes", sizes(320, 50));
    js.command(BANNER, view, 1);
    // Load success always comes first, then analytics, and the sizes prop shows up both as the
    // reported dp size and as the analytics sizes string.
    assertEquals(Arrays.asList("onAdLoadSuccess", "onAdAnalytics"), js.eventNames());
    assertEquals(320, js.event("onAdLoadSuccess").getInt("width"));
    assertEquals(50, js.event("onAdLoadSuccess").getInt("height"));
    ReadableMap analytics = js.event("onAdAnalytics");
    assertEquals("[[320, 50]]", analytics.getString("sizes"));
    assertTrue(analytics.getBoolean("is_loaded"));
    assertEquals("123", analytics.getString("tag_id"));
  }

  @Test
  public void loadWithoutPlacementIdFails() {
    js.command(BANNER, banner(1, "sizes", sizes(320, 50)), 1);
    // Without a placementId the load fails with no success or analytics event, and the failure
    // carries the SDK's code and message.
    assertEquals(Arrays.asList("onAdLoadFail"), js.eventNames());
    assertTrue(js.event("onAdLoadFail").hasKey("code"));
    assertTrue(js.event("onAdLoadFail").hasKey("message"));
  }

  @Test
  public void commandIdsRunTheirOwnLoad() {
    ARBannerView view = banner(1, "placementId", "123", "sizes", sizes(320, 50));
    // Command 42 sends nothing, while 11 loads like 1. The lazy view's events then follow view 1's
    // two from index 2 onward, and index 4 shows they carry tag 2.
    js.command(BANNER, view, 42);
    assertTrue(js.events.isEmpty());
    js.command(BANNER, view, 11);
    assertEquals("onAdLoadSuccess", js.eventNames().get(0));

    ARBannerView lazy = banner(2, "placementId", "123", "sizes", sizes(320, 50));
    js.command(BANNER, lazy, 2);
    assertEquals("onAdLazyLoadSuccess", js.eventNames().get(2));
    assertEquals(3, js.events.size());
    js.command(BANNER, lazy, 3);
    assertEquals(Arrays.asList("onAdLoadSuccess", "onAdAnalytics"), js.eventNames().subList(3, 5));
    assertEquals(2, js.events.get(4).tag());
  }

  @Test
  public void debugInfoSendsTheBannersJson() throws Exception {
    js.command(BANNER, banner(1, "placementId", "123"), 999);
    ReadableMap event = js.event("onEventChange");
    assertEquals("123", new JSONObject(event.getString("data")).getString("placement_id"));
  }

  @Test
  public void targetingAndPrivacyPropsReachTheRequest() throws Exception {
    ARBannerView view = banner(1, "placementId", "123", "sizes", sizes(320, 50),
      "keywords", JavaOnlyMap.of("section", "news"), "tcString", "TC", "purposeConsents", "101",
      "androidDisableAAID", true, "auctionTimeout", 1500);
    js.command(BANNER, view, 1);
    ReadableMap analytics = js.event("onAdAnalytics");
    // Each prop is checked where it ends up: keywords as JSON in analytics, tcString as the
    // consent string in analytics and in the SDK's GDPR settings, purposeConsents in the default
    // shared preferences, and androidDisableAAID in SDKSettings.
    assertEquals("{\"section\":\"news\"}", analytics.getString("keywords"));
    assertEquals("TC", analytics.getString("consent_string"));
    assertEquals(1500, analytics.getInt("auction_timeout"));
    assertTrue(SDKSettings.isAAIDUsageDisabled());
    assertEquals("101", android.preference.PreferenceManager.getDefaultSharedPreferences(js.context)
      .getString("IABTCF_PurposeConsents", null));
    assertEquals("TC", ANGDPRSettings.getConsentString(js.context));
  }

  @Test
  public void keywordsKeepStringsNumbersAsIntsAndArrayItems() {
    ARBannerView view = banner(1, "keywords", JavaOnlyMap.of("s", "a", "n", 3.7, "b", true,
      "m", JavaOnlyMap.of(), "list", JavaOnlyArray.of("x", 2, false)));
    // Fetched once and read again after the updates, so the test expects this list to be changed
    // in place.
    List<?> keywords = ((ARBanner) view.getChildAt(0)).getCustomKeywords();
    // Of the five keywords, the boolean and the map are dropped, 3.7 becomes 3, and the list gives
    // one pair per string or number item: s, n, list x and list 2.
    assertEquals(4, keywords.size());
    assertTrue(keywords.toString().contains("Pair{n 3}"));
    assertTrue(keywords.toString().contains("Pair{list x}"));
    assertTrue(keywords.toString().contains("Pair{list 2}"));
    // An update replaces all keywords, and null clears them.
    js.update(BANNER, view, "keywords", JavaOnlyMap.of("s", "b"));
    assertEquals("[Pair{s b}]", keywords.toString());
    js.update(BANNER, view, "keywords", null);
    assertTrue(keywords.isEmpty());
  }

  @Test
  public void locationSwitchesOnAndOffAndGeoOverridesNeedBothKeys() {
    ARBannerView view = banner(1, "location", JavaOnlyMap.of("latitude", 60.1, "longitude", 24.9,
      "accuracy", 2, "zipCode", "00100", "countryCode", "FI"));
    assertTrue(SDKSettings.getLocationEnabled());
    assertEquals(60.1, SDKSettings.getLocation().getLatitude(), 0);
    // accuracy sets the location's decimal digits, here 2.
    assertEquals(2, SDKSettings.getLocationDecimalDigits());
    assertEquals("FI", SDKSettings.getGeoOverrideCountryCode());
    js.update(BANNER, view, "location", null);
    assertFalse(SDKSettings.getLocationEnabled());

    js.update(BANNER, view, "location", JavaOnlyMap.of("latitude", 61.0, "longitude", 25.0,
      "accuracy", 1, "zipCode", "33100"));
    // A zipCode without a countryCode leaves the earlier 00100 override in place, while a map with
    // latitude alone turns location off.
    assertEquals("00100", SDKSettings.getGeoOverrideZipCode());
    js.update(BANNER, view, "location", JavaOnlyMap.of("latitude", 61.0));
    assertFalse(SDKSettings.getLocationEnabled());
  }

  @Test
  public void dsaInformationIsSentOnlyWhenEnabled() {
    ARBannerView off = banner(1, "placementId", "123", "dsaParams",
      JavaOnlyMap.of("enable", false, "domain", "off.example", "consents", JavaOnlyArray.of(1)));
    // Clearing dsaParams afterwards still sends no dsa; the enabled view gets back its domain and
    // both consents in its transparency entry.
    js.update(BANNER, off, "dsaParams", null);
    js.command(BANNER, off, 1);
    assertFalse(js.event("onAdLoadSuccess").hasKey("dsa"));

    ARBannerView on = banner(2, "placementId", "123", "dsaParams",
      JavaOnlyMap.of("enable", true, "domain", "ads.example", "consents", JavaOnlyArray.of(1, 2)));
    js.command(BANNER, on, 1);
    ReadableMap dsa = js.event("onAdLoadSuccess").getMap("dsa");
    assertEquals(2, dsa.getInt("adRender"));
    ReadableMap transparency = dsa.getArray("transparency").getMap(0);
    assertEquals("ads.example", transparency.getString("domain"));
    assertEquals(2, transparency.getArray("params").size());
  }

  @Test
  public void bannersSharingAMultiAdRequestLoadOnceAllHaveAsked() {
    Object[] props = {"placementId", "123", "sizes", sizes(300, 250),
      "multiAdRequestID", "page", "multiAdRequestLength", 2};
    js.command(BANNER, banner(1, props), 1);
    // With multiAdRequestLength 2, the first banner waits and sends nothing; the second triggers
    // one request, and each banner sends its load success and analytics under its own tag.
    assertTrue(js.events.isEmpty());
    js.command(BANNER, banner(2, props), 1);
    assertEquals(4, js.events.size());
    assertEquals(1, js.events.get(0).tag());
    assertEquals(2, js.events.get(2).tag());
  }

  @Test
  public void adEventsReachJsAsEventChanges() {
    ARBannerView view = banner(1);
    ARBanner ad = (ARBanner) view.getChildAt(0);
    view.onAdExpanded(ad);
    view.onAdCollapsed(ad);
    view.onAdClicked(ad);
    view.onAdClicked(ad, "https://ads.example/click");
    view.onAdImpression(ad);
    StringBuilder names = new StringBuilder();
    js.events.forEach(event -> names.append(event.data().getString("event")).append(' '));
    assertEquals("onAdExpanded onAdCollapsed onAdClicked onAdClicked onAdImpression ", names.toString());
    assertEquals("https://ads.example/click", js.events.get(3).data().getString("url"));
  }

  @Test
  public void bannerFollowsTheHostLifecycleUntilDropped() {
    ARBannerView view = banner(1, "placementId", "123", "autoRefreshInterval", 30);
    js.command(BANNER, view, 1);
    js.context.onHostPause();
    // While paused, 90 seconds of a 30 second refresh interval bring no new events; after resume,
    // 30 seconds bring one refresh, which is two more events.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
    assertEquals(2, js.events.size());
    js.context.onHostResume(js.activity);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(4, js.events.size());

    // Dropping the view leaves no response and stops refreshes, even after another resume.
    js.drop(BANNER, view);
    assertNull(((ARBanner) view.getChildAt(0)).getAdResponseInfo());
    js.context.onHostResume(js.activity);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
    assertEquals(4, js.events.size());
  }

  @Test
  public void bannerIsSizedByInitialHeightResizeSizesAndMaxNativeWidth() {
    float density = js.context.getResources().getDisplayMetrics().density;
    int viewWidth = Math.round(400 * density);
    ARBannerView view = banner(1, "placementId", "123", "sizes", sizes(300, 250),
      "initialHeight", 40, "fullscreenResizeSizes", sizes(300, 250));
    view.layout(0, 0, viewWidth, viewWidth);
    // Before loading, the banner spans the view's full width and is initialHeight 40 dp high, in
    // pixels.
    assertEquals(Math.round(40 * density), view.getChildAt(0).getHeight());
    js.command(BANNER, view, 1);
    assertEquals(400, js.event("onAdLoadSuccess").getInt("width"));
    // 300 by 250 is listed in fullscreenResizeSizes, so it stretches to 400 dp wide and 400 * 250
    // / 300 = 333 high.
    assertEquals(333, js.event("onAdLoadSuccess").getInt("height"));

    ARBannerView nativeAd = banner(2, "placementId", "123", "sizes", sizes(300, 250),
      "allowNative", true, "maxNativeWidth", 350);
    nativeAd.layout(0, 0, viewWidth, viewWidth);
    js.command(BANNER, nativeAd, 1);
    // A native response is capped at maxNativeWidth, so the 400 dp view gives 350 dp in the event
    // and 350 dp worth of pixels on the banner.
    assertEquals(350, js.event("onAdLoadSuccess").getInt("width"));
    assertEquals(Math.round(350 * density), nativeAd.getChildAt(0).getWidth());
  }
}
