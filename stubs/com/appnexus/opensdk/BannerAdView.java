// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// A banner answers as a native ad when its request allows native demand, and reloads every
// auto-refresh interval while its activity is not paused.
package com.appnexus.opensdk;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class BannerAdView extends AdView {
  private ArrayList<AdSize> adSizes = new ArrayList<>();
  private boolean allowVideoDemand;
  private boolean allowNativeDemand;
  private int autoRefreshInterval;
  private boolean lazyLoadEnabled;
  private boolean lazyWebviewInactive;
  private boolean webviewActivated;
  private boolean paused;
  private int creativeWidth;
  private int creativeHeight;
  private final Runnable refresh = this::loadAd;

  public BannerAdView(Context context) {
    this(context, null, 0);
  }

  public BannerAdView(Context context, int defStyle) {
    this(context, null, defStyle);
  }

  public BannerAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setAdSizes(ArrayList<AdSize> sizes) {
    adSizes = sizes;
  }

  public ArrayList<AdSize> getAdSizes() {
    return adSizes;
  }

  /**
   * In this stub, video demand is stored but never read, so it changes nothing about the answer.
   */
  public void setAllowVideoDemand(boolean allow) {
    allowVideoDemand = allow;
  }

  public void setAllowNativeDemand(boolean allow) {
    allowNativeDemand = allow;
  }

  public boolean getAllowNativeDemand() {
    return allowNativeDemand;
  }

  public boolean getShouldServePSAs() {
    return false;
  }

  public void setAutoRefreshInterval(int seconds) {
    autoRefreshInterval = seconds;
  }

  public boolean enableLazyLoad() {
    lazyLoadEnabled = true;
    return true;
  }

  public boolean isLazyLoadEnabled() {
    return lazyLoadEnabled;
  }

  public boolean isLazyWebviewInactive() {
    return lazyWebviewInactive;
  }

  public boolean isWebviewActivated() {
    return webviewActivated;
  }

  public int getCreativeWidth() {
    return creativeWidth;
  }

  public int getCreativeHeight() {
    return creativeHeight;
  }

  /** Activates an ad that was loaded lazily; false when there is none waiting. */
  public boolean loadLazyAd() {
    if (!lazyWebviewInactive) {
      return false;
    }
    lazyWebviewInactive = false;
    activate();
    return true;
  }

  public void activityOnPause() {
    paused = true;
    handler.removeCallbacks(refresh);
  }

  public void activityOnResume() {
    paused = false;
    scheduleRefresh();
  }

  public void activityOnDestroy() {
    handler.removeCallbacks(refresh);
    adResponseInfo = null;
    webviewActivated = false;
  }

  @Override
  AdType adType() {
    return allowNativeDemand ? AdType.NATIVE : AdType.BANNER;
  }

  @Override
  void onResponse() {
    // The creative size here is the first requested size, or 0 by 0 when none was set. The library
    // instead reports the size of the creative that was actually served.
    AdSize size = adSizes.isEmpty() ? new AdSize(0, 0) : adSizes.get(0);
    creativeWidth = size.width();
    creativeHeight = size.height();
    if (lazyLoadEnabled && !webviewActivated) {
      lazyWebviewInactive = true;
      adListener.onLazyAdLoaded(this);
    } else {
      activate();
    }
  }

  private void activate() {
    webviewActivated = true;
    adListener.onAdLoaded(this);
    scheduleRefresh();
  }

  private void scheduleRefresh() {
    handler.removeCallbacks(refresh);
    if (webviewActivated && !paused && autoRefreshInterval > 0) {
      handler.postDelayed(refresh, autoRefreshInterval * 1000L);
    }
  }
}
