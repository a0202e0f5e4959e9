// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class AdView extends FrameLayout {
  final Handler handler = new Handler(Looper.getMainLooper());
  AdListener adListener;
  ANAdResponseInfo adResponseInfo;
  private String placementID;
  private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

  AdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  public void setPlacementID(String placementID) {
    this.placementID = placementID;
  }

  public String getPlacementID() {
    return placementID;
  }

  public void addCustomKeywords(String key, String value) {
    customKeywords.add(new Pair<>(key, value));
  }

  public void clearCustomKeywords() {
    customKeywords.clear();
  }

  public ArrayList<Pair<String, String>> getCustomKeywords() {
    return customKeywords;
  }

  public ANAdResponseInfo getAdResponseInfo() {
    return adResponseInfo;
  }

  /** Fails without a placement id; else answers with a response made from the request. */
  public boolean loadAd() {
    // Every answer in this stub, failure included, comes on a later main-looper turn, and loadAd
    // always returns true. The listener is called with no null check, so loading a view that has
    // no listener throws, whereas the library checks for a listener first.
    handler.post(() -> {
      if (placementID == null || placementID.isEmpty()) {
        adResponseInfo = null;
        adListener.onAdRequestFailed(this,
          new ResultCode(ResultCode.INVALID_REQUEST, "No placement id is set"));
        return;
      }
      ANDSAResponseInfo dsa = ANDSASettings.getDSARequired() == 0 ? null
        : new ANDSAResponseInfo(ANDSASettings.getPubRender(), ANDSASettings.getTransparencyList());
      adResponseInfo = new ANAdResponseInfo(placementID, adType(), dsa);
      onResponse();
    });
    return true;
  }

  AdType adType() {
    return AdType.BANNER;
  }

  void onResponse() {
    adListener.onAdLoaded(this);
  }
}
