/*
 * Wraps an InterstitialAdView for React Native. Load and show arrive as commands, the SDK's
 * callbacks come back here, and each callback becomes a direct event on this view's tag. Showing
 * reads the timing props at the moment it runs, so they can change between load and show.
 */
package fi.seltemex.rap.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Holds the InterstitialAdView, made on the given activity, as child 0 and sends its ad events to
 * JS as direct events under the names that ArInterstitialViewManager exports. The ad shows itself
 * over the activity, so this view lays out nothing.
 */
public class ArInterstitialView extends ViewGroup implements AdListener {
  /** Show the ad as soon as it has loaded. */
  public boolean autoShow = false;
  /** Seconds after which a shown ad closes by itself; none while unset. */
  public Integer autoDismissDelay;
  /** The delay before the ad's close button shows. */
  public Integer closeableAfterDelay;

  private final ReactContext reactContext;
  private final InterstitialAdView interstitial;

  public ArInterstitialView(Activity activity, ReactContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    interstitial = new InterstitialAdView(activity);
    interstitial.setAdListener(this);
    addView(interstitial);
  }

  public void loadInterstitial(ArInterstitialView view, ReadableArray args) {
    // Results arrive through onAdLoaded or onAdRequestFailed; with autoShow set, a successful load
    // also shows the ad.
    interstitial.loadAd();
  }

  /** Shows the ad when it is ready, and tells JS whether it showed. */
  public void showInterstitial(ArInterstitialView view) {
    // Before a load has finished, isReady is false, nothing is shown, and JS still gets
    // onShowInterstitial with shown false.
    boolean shown = interstitial.isReady();
    if (shown) {
      if (closeableAfterDelay != null) {
        // The close delay is set before show, so it applies to this showing.
        interstitial.setCloseButtonDelay(closeableAfterDelay);
      }
      if (autoDismissDelay != null) {
        // A set autoDismissDelay picks the show call that closes the ad by itself after that
        // delay; null uses plain show.
        interstitial.showWithAutoDismissDelay(autoDismissDelay);
      } else {
        interstitial.show();
      }
    }
    WritableMap event = Arguments.createMap();
    event.putBoolean("shown", shown);
    sendEvent("onShowInterstitial", event);
  }

  @Override
  public void onAdLoaded(AdView adView) {
    // Sent before any auto show, so JS always sees onAdLoaded ahead of onShowInterstitial.
    sendEvent("onAdLoaded", Arguments.createMap());
    if (autoShow) {
      showInterstitial(this);
    }
  }

  @Override
  public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
    WritableMap event = Arguments.createMap();
    event.putInt("code", resultCode.getCode());
    event.putString("message", resultCode.getMessage());
    sendEvent("onAdFailed", event);
  }

  @Override
  public void onAdExpanded(AdView adView) {
    sendEvent("onAdExpanded", Arguments.createMap());
  }

  @Override
  public void onAdCollapsed(AdView adView) {
    sendEvent("onAdCollapsed", Arguments.createMap());
  }

  @Override
  public void onAdClicked(AdView adView) {
    sendEvent("onAdClicked", Arguments.createMap());
  }

  @Override
  public void onAdClicked(AdView adView, String clickUrl) {
    WritableMap event = Arguments.createMap();
    // Unlike the banner, a click with a URL goes out under its own onAdClickedUrl name.
    event.putString("url", clickUrl);
    sendEvent("onAdClickedUrl", event);
  }

  @Override
  public void onAdImpression(AdView adView) {
    sendEvent("onAdImpression", Arguments.createMap());
  }

  @Override
  public void onLazyAdLoaded(AdView adView) {
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  }

  /**
   * Targets getId, the tag React Native gave this view.
   */
  private void sendEvent(String name, WritableMap event) {
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), name, event);
  }
}
