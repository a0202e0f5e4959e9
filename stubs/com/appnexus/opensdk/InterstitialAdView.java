// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// Showing answers onAdExpanded; with an auto-dismiss delay, onAdCollapsed once it has passed.
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {
  private boolean shown;
  private int closeButtonDelay;

  public InterstitialAdView(Context context) {
    super(context, null, 0);
  }

  /**
   * In this stub, the delay is stored but never used, and no close button is ever shown.
   */
  public void setCloseButtonDelay(int delay) {
    closeButtonDelay = delay;
  }

  /** A loaded ad that has not been shown yet. */
  public boolean isReady() {
    return adResponseInfo != null && !shown;
  }

  public void show() {
    shown = true;
    handler.post(() -> adListener.onAdExpanded(this));
  }

  public void showWithAutoDismissDelay(int seconds) {
    show();
    handler.postDelayed(() -> adListener.onAdCollapsed(this), seconds * 1000L);
  }

  @Override
  void onResponse() {
    shown = false;
    super.onResponse();
  }
}
