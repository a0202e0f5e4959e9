/*
 * Connects one ARBanner to React Native. Commands start a single, lazy or grouped load, and the
 * SDK's listener callbacks come back here to lay the banner out and forward events to JS. Banners
 * that share a multi-ad id wait together in a static map until enough of them have asked, and then
 * one request loads them all. bannerSize works out the size in dp from the loaded state and the
 * props, and layoutBanner turns it into pixels, both when React Native lays the view out and when
 * an ad arrives.
 */
package fi.seltemex.rap.core;

import android.view.ViewGroup;

import com.appnexus.opensdk.ANAdResponseInfo;
import com.appnexus.opensdk.ANDSAResponseInfo;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.ANMultiAdRequest;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdType;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The view that React Native lays out for a banner. It holds its ARBanner as child 0, hands the
 * host's resume, pause and destroy on to it, and sends the banner's ad events to JS as direct
 * events under the names that ARBannerViewManager exports.
 */
public class ARBannerView extends ViewGroup implements AdListener, LifecycleEventListener {
  /**
   * Passed as the member id of every multi-ad request that loadBannerAd builds; lone loads never
   * read it.
   */
  static final int MEMBER_ID = 6931;
  /** Banners that have asked to load, by multi-ad request id, until the request is complete. */
  private static final Map<String, List<ARBannerView>> multiAdRequests = new HashMap<>();

  /** The view's height in dp before an ad has loaded. */
  public int initialHeight = 1;
  /** Creative sizes, as [width, height], that are stretched to the view's full width. */
  public ReadableArray fullscreenResizeSizes;
  /** The widest, in dp, that a native ad is shown. */
  public int maxNativeWidth = 612;
  /** Whether onAdLoadSuccess carries the response's DSA information for JS to render. */
  public boolean dsaEnabled = false;

  private final ReactContext reactContext;
  private final ARBanner banner;
  private String multiAdRequestID;
  private int multiAdRequestLength;

  public ARBannerView(ReactContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    banner = new ARBanner(reactContext);
    banner.setAdListener(this);
    addView(banner);
    // The registration lasts until removeLifecycleListener, and only while it holds do the host's
    // resume, pause and destroy reach the banner.
    reactContext.addLifecycleEventListener(this);
  }

  public void setMultiAdRequestID(String id) {
    multiAdRequestID = id;
  }

  public void setMultiAdRequestLength(int length) {
    multiAdRequestLength = length;
  }

  public void removeLifecycleListener() {
    reactContext.removeLifecycleEventListener(this);
  }

  /**
   * A banner without a multi-ad request id loads alone. Banners that share an id load as one
   * multi-ad request once multiAdRequestLength of them have asked to load.
   */
  public void loadBannerAd(ARBannerView root, ReadableArray args) {
    // Set before either path, so a banner still waiting for its group counts as loading and not
    // loaded, and bannerSize keeps giving initialHeight.
    banner.setIsLoading(true);
    banner.setIsLoaded(false);
    if (multiAdRequestID == null || multiAdRequestID.isEmpty()) {
      banner.loadAd();
      return;
    }
    List<ARBannerView> waiting =
      multiAdRequests.computeIfAbsent(multiAdRequestID, id -> new ArrayList<>());
    waiting.add(this);
    // Example with length 2: the first banner leaves the list at size 1 and returns without
    // loading; the second makes it 2 and falls through. A length of 0 or 1 sends the first
    // banner's request at once.
    if (waiting.size() < multiAdRequestLength) {
      return;
    }
    // Removed before loading, so a later load on the same id starts a new group instead of joining
    // one already sent.
    multiAdRequests.remove(multiAdRequestID);
    AdView[] banners = new AdView[waiting.size()];
    for (int i = 0; i < banners.length; i++) {
      banners[i] = waiting.get(i).banner;
    }
    new ANMultiAdRequest(getContext(), MEMBER_ID, banners).load();
  }

  public void lazyLoadBannerAd(ARBannerView root, ReadableArray args) {
    // Must be on before the load starts; the SDK then answers with onLazyAdLoaded, and the full ad
    // comes only after visibleLazyBannerAd.
    banner.enableLazyLoad();
    loadBannerAd(root, args);
  }

  public void visibleLazyBannerAd(ARBannerView root, ReadableArray args) {
    banner.loadLazyAd();
  }

  public void getAdDebugInfo(ARBannerView root, ReadableArray args) {
    WritableMap event = Arguments.createMap();
    event.putString("event", "getAdDebugInfo");
    event.putString("data", banner.getAdDataJsonString());
    sendEvent("onEventChange", event);
  }

  @Override
  public void onAdLoaded(AdView adView) {
    // Loaded must be true before layoutBanner runs, or bannerSize would still give the pre-load
    // initialHeight size.
    banner.setIsLoading(false);
    banner.setIsLoaded(true);
    layoutBanner();

    int[] size = bannerSize();
    WritableMap event = Arguments.createMap();
    event.putInt("width", size[0]);
    event.putInt("height", size[1]);
    ANDSAResponseInfo dsa = banner.getAdResponseInfo().getDSAResponse();
    if (dsaEnabled && dsa != null) {
      event.putMap("dsa", dsaData(dsa));
    }
    sendEvent("onAdLoadSuccess", event);

    // A JSONException while building analytics is sent to JS as onAdAnalyticsError rather than
    // thrown out of the SDK callback.
    try {
      sendEvent("onAdAnalytics", banner.getAdAnalyticsData());
    } catch (JSONException ex) {
      WritableMap error = Arguments.createMap();
      error.putString("error", ex.getMessage());
      sendEvent("onAdAnalyticsError", error);
    }
  }

  @Override
  public void onLazyAdLoaded(AdView adView) {
    sendEvent("onAdLazyLoadSuccess", Arguments.createMap());
  }

  @Override
  public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
    // Loaded stays false, as loadBannerAd left it, so the banner keeps its initialHeight box.
    banner.setIsLoading(false);
    WritableMap event = Arguments.createMap();
    event.putInt("code", resultCode.getCode());
    event.putString("message", resultCode.getMessage());
    sendEvent("onAdLoadFail", event);
  }

  @Override
  public void onAdExpanded(AdView adView) {
    sendEventChange("onAdExpanded");
  }

  @Override
  public void onAdCollapsed(AdView adView) {
    sendEventChange("onAdCollapsed");
  }

  @Override
  public void onAdClicked(AdView adView) {
    sendEventChange("onAdClicked");
  }

  @Override
  public void onAdClicked(AdView adView, String clickUrl) {
    WritableMap event = Arguments.createMap();
    event.putString("event", "onAdClicked");
    event.putString("url", clickUrl);
    sendEvent("onEventChange", event);
  }

  @Override
  public void onAdImpression(AdView adView) {
    sendEventChange("onAdImpression");
  }

  @Override
  public void onHostResume() {
    banner.activityOnResume();
  }

  @Override
  public void onHostPause() {
    banner.activityOnPause();
  }

  @Override
  public void onHostDestroy() {
    banner.activityOnDestroy();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // The bounds given here are ignored: the banner is always placed at the top left with
    // bannerSize.
    layoutBanner();
  }

  private void layoutBanner() {
    int[] size = bannerSize();
    // At density 2 a size of 320 by 50 dp becomes 640 by 100 pixels; exact measure specs then
    // force the banner to that size.
    float density = getResources().getDisplayMetrics().density;
    int width = Math.round(size[0] * density);
    int height = Math.round(size[1] * density);
    banner.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    banner.layout(0, 0, width, height);
  }

  /**
   * The banner's size in dp: the view's width by initialHeight until an ad has loaded, then the
   * creative's size, stretched to the view's width for a fullscreenResizeSizes size, and no wider
   * than maxNativeWidth for a native ad.
   */
  private int[] bannerSize() {
    // getWidth is in pixels, so 800 at density 2 gives 400 dp; before the first layout it is 0.
    int viewWidth = Math.round(getWidth() / getResources().getDisplayMetrics().density);
    if (!banner.getIsLoaded()) {
      return new int[] {viewWidth, initialHeight};
    }
    int width = banner.getCreativeWidth();
    int height = banner.getCreativeHeight();
    // The first matching pair wins, and it is checked before the native rule, so a native ad of a
    // listed size is stretched, not capped.
    for (int i = 0; fullscreenResizeSizes != null && i < fullscreenResizeSizes.size(); i++) {
      ReadableArray size = fullscreenResizeSizes.getArray(i);
      if (size.getInt(0) == width && size.getInt(1) == height) {
        // Keeps the creative's ratio with integer division: 300 by 250 in a 400 dp view gives 400
        // by 100000 / 300 = 333.
        return new int[] {viewWidth, viewWidth * height / width};
      }
    }
    ANAdResponseInfo response = banner.getAdResponseInfo();
    if (response != null && response.getAdType() == AdType.NATIVE) {
      // The creative's height is kept; a 400 dp view with maxNativeWidth 350 gives a width of 350.
      return new int[] {Math.min(viewWidth, maxNativeWidth), height};
    }
    return new int[] {width, height};
  }

  private WritableMap dsaData(ANDSAResponseInfo dsa) {
    WritableArray transparency = Arguments.createArray();
    for (ANDSATransparencyInfo info : dsa.getTransparencyList()) {
      WritableMap item = Arguments.createMap();
      item.putString("domain", info.getDomain());
      item.putArray("params", Arguments.fromList(info.getDSAParams()));
      transparency.pushMap(item);
    }
    WritableMap map = Arguments.createMap();
    map.putInt("adRender", dsa.getAdRender());
    map.putArray("transparency", transparency);
    return map;
  }

  private void sendEventChange(String name) {
    WritableMap event = Arguments.createMap();
    event.putString("event", name);
    sendEvent("onEventChange", event);
  }

  private void sendEvent(String name, WritableMap event) {
    // getId is the tag React Native gave this view, so JS routes the event to that component.
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
  }
}
