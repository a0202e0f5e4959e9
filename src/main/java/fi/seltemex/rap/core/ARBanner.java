/*
 * Extends the ad SDK's banner view with two load-progress flags, forces its own measure and layout
 * after each layout request, and gathers request and response details for analytics and debugging.
 * Callers set and read the flags; getAdAnalyticsData reports isLoaded as is_loaded. Both snapshot
 * methods mix this view's settings with process-wide SDKSettings and ANGDPRSettings values, so
 * they show whatever any view last set there. One snapshot is a React Native map and the other a
 * JSON string.
 */
package fi.seltemex.rap.core;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import com.appnexus.opensdk.ANAdResponseInfo;
import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.SDKSettings;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ARBanner extends BannerAdView {
  /**
   * Only the setter changes this flag; it is not reported by either snapshot method.
   */
  private boolean isLoading = false;
  private boolean isLoaded = false;

  public ARBanner(Context context) {
    super(context);
  }

  public ARBanner(Context context, int defStyle) {
    super(context, defStyle);
  }

  public ARBanner(Context context, AttributeSet attrs){
    super(context, attrs);
  }

  public ARBanner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setIsLoading(boolean state) {
    isLoading = state;
  }

  public boolean getIsLoading() {
    return isLoading;
  }

  public void setIsLoaded(boolean state) {
    isLoaded = state;
  }

  public boolean getIsLoaded() {
    return isLoaded;
  }

  /**
   * Measures the view at exactly its current width and height, then lays it out at the origin, so
   * children added outside React Native's layout pass are sized within the view's existing bounds.
   */
  private final Runnable measureAndLayout =
    () -> {
      measure(
        View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
      layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    };

  @Override
  public void requestLayout() {
    super.requestLayout();
    // The pass is posted to the view's message queue and runs after this call returns; each layout
    // request queues one more pass.
    post(measureAndLayout);
  }

  /**
   * Response fields are added only when the SDK has response info, so before a load the map holds
   * just placement, settings, location, size, keyword and consent entries. A JSONException from
   * putting a keyword into the JSONObject propagates to the caller.
   */
  public WritableMap getAdAnalyticsData() throws JSONException {
    WritableMap map = Arguments.createMap();

    ANAdResponseInfo adData = this.getAdResponseInfo();
    if (adData != null) {
      map.putString("creativeId", adData.getCreativeId());
      map.putString("contentSource", adData.getContentSource());
      // memberID, buy_member_id and memberId all carry the same buy member id, and network_name
      // and networkName the same network name, so a consumer reading any spelling gets one value.
      map.putInt("memberID", adData.getBuyMemberId());
      map.putString("auctionId", adData.getAuctionId());
      // Concatenating with an empty string stores the ad type's text form.
      map.putString("adType", adData.getAdType() + "");
      map.putString("tag_id", adData.getTagId());
      map.putString("network_name", adData.getNetworkName());
      map.putInt("buy_member_id", adData.getBuyMemberId());
      map.putString("networkName", adData.getNetworkName());
      map.putInt("memberId", adData.getBuyMemberId());
      map.putDouble("cpm", adData.getCpm());
      map.putDouble("cpmPublisherCurrency", adData.getCpmPublisherCurrency());
      map.putString("publisherCurrencyCode", adData.getPublisherCurrencyCode());
    }

    map.putString("placement_id", this.getPlacementID());
    map.putBoolean("activated", this.isWebviewActivated());
    map.putBoolean("lazy_enabled", this.isLazyLoadEnabled());

    Location location = SDKSettings.getLocation();
    if (location != null) {
      // Location.toString gives Android's readable description of the fix, not separate numeric
      // fields.
      map.putString("location", location.toString());
    } else {
      // An explicit null keeps the key present when no location is set.
      map.putNull("location");
    }
    map.putBoolean("is_loaded", isLoaded);

    ArrayList<AdSize> adSizes = this.getAdSizes();
    ArrayList<String> sizes = new ArrayList<String>();
    for (int i = 0; i < adSizes.size(); i++) {
      // Each size becomes "[w, h]" and the list's toString joins them, e.g. 320x50 and 300x250
      // give "[[320, 50], [300, 250]]".
      sizes.add("[" + adSizes.get(i).width() + ", " + adSizes.get(i).height() + "]");
    }
    map.putString("sizes", sizes.toString());

    ArrayList<Pair<String, String>> keywords = this.getCustomKeywords();
    JSONObject obj = new JSONObject();
    for (int i = 0; i < keywords.size(); i++) {
      // JSONObject.put replaces an existing name, so for a keyword added several times only its
      // last value appears.
      obj.put(keywords.get(i).first, keywords.get(i).second);
    }

    map.putString("geo_country", SDKSettings.getGeoOverrideCountryCode());
    map.putString("geo_zip", SDKSettings.getGeoOverrideZipCode());

    map.putString("keywords", obj.toString());

    map.putString("consent_string", ANGDPRSettings.getConsentString(getContext()));

    // Narrowed to int because the bridge map has putInt and putDouble but no long variant.
    map.putInt("auction_timeout", (int) SDKSettings.getAuctionTimeout());

    return map;
  }

  /**
   * Any JSONException yields an empty string instead of propagating; values such as the keyword
   * list and Location are handed to JSONObject as they are.
   */
  public String getAdDataJsonString() {
    try {
      JSONObject obj = new JSONObject();

      ANAdResponseInfo adData = this.getAdResponseInfo();
      if (adData != null) {
        obj.put("creative_id", adData.getCreativeId());
        obj.put("auction_id", adData.getAuctionId());
        obj.put("ad_type", adData.getAdType());
        obj.put("tag_id", adData.getTagId());
        obj.put("network_name", adData.getNetworkName());
        obj.put("buy_member_id", adData.getBuyMemberId());
        obj.put("content_source", adData.getContentSource());
      }

      obj.put("placement_id", this.getPlacementID());
      obj.put("activated", this.isWebviewActivated());
      obj.put("lazy_enabled", this.isLazyLoadEnabled());
      obj.put("lazy_inactive", this.isLazyWebviewInactive());
      obj.put("keywords", this.getCustomKeywords());
      obj.put("native_demand", this.getAllowNativeDemand());
      obj.put("should_serve_psa", this.getShouldServePSAs());

      obj.put("location_enabled", SDKSettings.getLocationEnabled());
      obj.put("location", SDKSettings.getLocation());
      obj.put("location_decimal", SDKSettings.getLocationDecimalDigits());

      obj.put("auction_timeout", SDKSettings.getAuctionTimeout());
      obj.put("geo_country", SDKSettings.getGeoOverrideCountryCode());
      obj.put("geo_zip", SDKSettings.getGeoOverrideZipCode());

      obj.put("aaid_usage_disabled", SDKSettings.isAAIDUsageDisabled());
      obj.put("consent_required", ANGDPRSettings.getConsentRequired(this.getContext()));
      obj.put("consent_string", ANGDPRSettings.getConsentString(this.getContext()));

      return obj.toString();
    } catch(JSONException ex) {
      return "";
    }
  }
}
