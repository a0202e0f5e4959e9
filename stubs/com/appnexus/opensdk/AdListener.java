// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

public interface AdListener {
  void onAdLoaded(AdView adView);

  void onAdRequestFailed(AdView adView, ResultCode resultCode);

  void onAdExpanded(AdView adView);

  void onAdCollapsed(AdView adView);

  void onAdClicked(AdView adView);

  void onAdClicked(AdView adView, String clickUrl);

  void onAdImpression(AdView adView);

  void onLazyAdLoaded(AdView adView);
}
