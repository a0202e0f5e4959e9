/*
 * Registers the React Native view named ARBanner: it creates ARBannerView containers, initializes
 * the ad SDK on the first view it creates, maps command names to numeric ids and forwards them to
 * the container, and applies props. Most prop setters fetch the ARBanner at child index 0 and do
 * nothing when it is absent. Several props write process-wide SDKSettings, ANGDPRSettings,
 * ANVideoPlayerSettings or ANDSASettings state, so the last view to set one of them applies it to
 * every banner. Dropping a view destroys the banner and detaches the container's lifecycle
 * listener before the framework's own teardown.
 */
package fi.seltemex.rap.core;

import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appnexus.opensdk.ANDSASettings;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.ANVideoPlayerSettings;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.XandrAd;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ARBannerViewManager extends ViewGroupManager<ARBannerView> {
  public static final String REACT_CLASS = "ARBanner";
  public static final String TAG = REACT_CLASS;
  /**
   * Per-instance flag that limits XandrAd.init to the first view this manager creates; it is not
   * static, so another manager instance would initialize again.
   */
  private boolean init = false;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public ARBannerView createViewInstance(ThemedReactContext reactContext) {
    if (!init) {
      init = true;
      // The callback only logs, and view creation does not wait for it, so the first view can be
      // built before initialization finishes.
      XandrAd.init(ARBannerView.MEMBER_ID, reactContext, true, true, success -> {
        Log.d("AlmaRapAds", "onInitFinished");
      });
    }

    return new ARBannerView(reactContext);
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return MapBuilder.<String, Object>builder()
      .put("onAdLoadSuccess", MapBuilder.of("registrationName", "onAdLoadSuccess"))
      .put("onAdLazyLoadSuccess", MapBuilder.of("registrationName", "onAdLazyLoadSuccess"))
      .put("onAdLoadFail", MapBuilder.of("registrationName", "onAdLoadFail"))
      .put("onEventChange", MapBuilder.of("registrationName", "onEventChange"))
      .put("onAdAnalytics", MapBuilder.of("registrationName", "onAdAnalytics"))
      .put("onAdAnalyticsError", MapBuilder.of("registrationName", "onAdAnalyticsError"))
      .build();
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    // loadAdBanner (1) and forceReloadBanner (11) share one branch in receiveCommand, so both call
    // loadBannerAd with the same arguments.
    return MapBuilder.of(
      "loadAdBanner", 1,
      "forceReloadBanner", 11,
      "lazyLoadAdBanner", 2,
      "viewLazyAdBanner", 3,
      "getAdDebugInfo", 999
    );
  }

  @Override
  public void receiveCommand(ARBannerView root, int commandId, @Nullable ReadableArray args) {
    // An id not listed in getCommandsMap matches no case and is ignored; the container is passed
    // both as receiver and as argument.
    switch (commandId) {
      case 1:
      case 11:
        root.loadBannerAd(root, args);
        break;
      case 2:
        root.lazyLoadBannerAd(root, args);
        break;
      case 3:
        root.visibleLazyBannerAd(root, args);
        break;
      case 999:
        root.getAdDebugInfo(root, args);
        break;
    }
  }

  @ReactProp(name = "androidDisableAAID")
  public void setDisableAAID(ARBannerView parent, Boolean disableAAID) {
    // The container's first child is taken to be the banner; the banner itself is only a gate
    // here, since the setting is global.
    ARBanner root = (ARBanner) parent.getChildAt(0);

    if (root != null) {
      SDKSettings.disableAAIDUsage(disableAAID);
    }
  }

  @ReactProp(name = "auctionTimeout")
  public void setAuctionTimeout(ARBannerView parent, int timeout) {
    ARBanner root = (ARBanner) parent.getChildAt(0);

    if (root != null) {
      // The timeout is global, not per banner, although it is applied only when this container
      // already has a banner.
      SDKSettings.setAuctionTimeout(timeout);
    }
  }

  @ReactProp(name = "tcString")
  public void setConsentString(ARBannerView parent, String consent) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }

    ANGDPRSettings.setConsentString(root.getContext(), consent);
  }

  @ReactProp(name = "purposeConsents")
  public void setPurposeConsents(ARBannerView parent, String purposeConsents) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }

    ANGDPRSettings.setPurposeConsents(root.getContext(), purposeConsents);
  }

  // The accuracy value is the number of location decimal digits
  @ReactProp(name = "location")
  public void setLocation(ARBannerView parent, ReadableMap location) {
    ARBanner root = (ARBanner) parent.getChildAt(0);

    if (root == null) {
      return;
    }

    // All three keys are required. Any other map, or none, turns location off. Without zipCode
    // and countryCode, previously set geo overrides stay in place.
    if (location != null && location.hasKey("latitude") && location.hasKey("longitude") && location.hasKey("accuracy")) {
      if (!SDKSettings.getLocationEnabled()) {
        SDKSettings.setLocationEnabled(true);
        // Request and creative location are switched on together and only when location is
        // currently off.
        SDKSettings.setLocationEnabledForCreative(true);
      }
      SDKSettings.setLocationDecimalDigits(location.getInt("accuracy"));
      // The provider name is empty and only latitude and longitude are set, so the Location
      // carries no time or accuracy; accuracy is applied through the decimal-digit setting.
      Location loc = new Location("");
      loc.setLatitude(location.getDouble("latitude"));
      loc.setLongitude(location.getDouble("longitude"));
      SDKSettings.setLocation(loc);

      if (location.hasKey("zipCode") && location.hasKey("countryCode")) {
        SDKSettings.setGeoOverrideZipCode(location.getString("zipCode"));
        SDKSettings.setGeoOverrideCountryCode(location.getString("countryCode"));
      }
    } else {
      if (SDKSettings.getLocationEnabled()) {
        // Disable location data
        SDKSettings.setLocationEnabled(false);
        SDKSettings.setLocationEnabledForCreative(false);
      }
    }
  }

  @ReactProp(name = "keywords")
  public void setKeywords(ARBannerView parent, ReadableMap keywords) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }

    // Keywords from an earlier value are cleared first; a removed prop leaves none.
    root.clearCustomKeywords();
    if (keywords == null) {
      return;
    }

    // Keys come from the map's hash-map form and each value's type decides how it is added.
    // Numbers are read with getInt, so 3.7 becomes "3"; booleans, nested maps and nulls are
    // skipped. An array adds one pair per element under the same key, e.g. {tags: ["a", 5]} adds
    // tags=a and tags=5, while non-number and non-string elements are skipped.
    Set<String> keys = keywords.toHashMap().keySet();

    for (String key : keys) {
      switch (keywords.getType(key)) {
        case Number:
          root.addCustomKeywords(key, String.valueOf(keywords.getInt(key)));
          break;
        case String:
          root.addCustomKeywords(key, keywords.getString(key));
          break;
        case Array:
          ReadableArray arr = keywords.getArray(key);
          // requireNonNull throws if the array value comes back null.
          for (int i = 0; i < Objects.requireNonNull(arr).size(); i++) {
            switch (arr.getType(i)) {
              case Number:
                root.addCustomKeywords(key, String.valueOf(arr.getInt(i)));
                break;
              case String:
                root.addCustomKeywords(key, arr.getString(i));
                break;
            }
          }
      }
    }
  }

  @ReactProp(name = "sizes")
  public void setSizes(ARBannerView parent, ReadableArray sizes) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }

    ArrayList<AdSize> adSizes = new ArrayList<AdSize>();
    // Each entry is read as [width, height] from indexes 0 and 1, e.g. [[320, 50], [300, 250]];
    // extra elements are ignored and the list replaces the banner's earlier sizes.
    for (int i = 0; i < sizes.size(); i++) {
      adSizes.add(new AdSize(sizes.getArray(i).getInt(0),
        sizes.getArray(i).getInt(1)));
    }
    root.setAdSizes(adSizes);
  }

  @ReactProp(name = "placementId")
  public void setPlacementId(ARBannerView parent, String placementId) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }
    root.setPlacementID(placementId);
  }

  @ReactProp(name = "allowVideo")
  public void setAllowVideo(ARBannerView parent, boolean value) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }
    // When video is allowed, the shared video player hides click-through, fullscreen and top bar
    // and shows volume; passing false leaves these global settings as they were.
    if (value) {
      ANVideoPlayerSettings.getVideoPlayerSettings().shouldShowClickThroughControl(false);
      ANVideoPlayerSettings.getVideoPlayerSettings().shouldShowVolumeControl(true);
      ANVideoPlayerSettings.getVideoPlayerSettings().shouldShowFullScreenControl(false);
      ANVideoPlayerSettings.getVideoPlayerSettings().shouldShowTopBar(false);
    }
    root.setAllowVideoDemand(value);
  }

  @ReactProp(name = "allowNative")
  public void setAllowNative(ARBannerView parent, boolean value) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }
    root.setAllowNativeDemand(value);
  }

  @ReactProp(name = "fullscreenResizeSizes")
  public void setFullscreenResizeSizes(ARBannerView parent,
                                       ReadableArray sizes) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }
    // Only stored on the container; the banner is not changed here.
    parent.fullscreenResizeSizes = sizes;
  }

  /**
   * The default of 60 is applied when the prop is unset or removed.
   */
  @ReactProp(name = "autoRefreshInterval", defaultInt = 60)
  public void setAutoRefreshInterval(ARBannerView parent, int interval) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }
    root.setAutoRefreshInterval(interval);
  }

  @ReactProp(name = "multiAdRequestID")
  public void setMultiAdRequestID(ARBannerView parent, String id) {
    // No banner check; the value goes straight to the container.
    parent.setMultiAdRequestID(id);
  }

  @ReactProp(name = "dsaParams")
  public void setDsaParams(ARBannerView parent, ReadableMap params) {
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root == null) {
      return;
    }

    // A removed prop, or a disabled or missing "enable", returns without clearing dsaEnabled or
    // the global DSA settings from an earlier call.
    if (params == null || !params.hasKey("enable") || !params.getBoolean("enable")) {
      return;
    }

    // Once enabled, the flag on the container stays true for later calls.
    parent.dsaEnabled = true;

    ANDSASettings.setDSARequired(1);

    ANDSASettings.setPubRender(2);

    // With DSA enabled, consents must be present as an array; the transparency list is replaced by
    // a single entry built from domain and these consents.
    ReadableArray rawConsents = params.getArray("consents");
    ArrayList consents = rawConsents.toArrayList();
    ArrayList<ANDSATransparencyInfo> transparencies = new ArrayList<>();
    transparencies.add(new ANDSATransparencyInfo(params.getString("domain"), consents));
    ANDSASettings.setTransparencyList(transparencies);
  }

  @ReactProp(name = "multiAdRequestLength", defaultInt = 0)
  public void setMultiAdRequestLength(ARBannerView parent, Integer length) {
    // Unlike the banner-bound setters, this and the next two write the container even when it has
    // no banner yet.
    parent.setMultiAdRequestLength(length);
  }

  @ReactProp(name = "maxNativeWidth", defaultInt = 612)
  public void setMaxNativeWidth(ARBannerView parent, Integer width) {
    parent.maxNativeWidth = width;
  }

  @ReactProp(name = "initialHeight", defaultInt = 1)
  public void setInitialHeight(ARBannerView parent, Integer height) {
    parent.initialHeight = height;
  }

  @Override
  public void onDropViewInstance(@NonNull ARBannerView parent) {
    // Cleanup before super.onDropViewInstance
    ARBanner root = (ARBanner) parent.getChildAt(0);
    if (root != null) {
      root.activityOnDestroy();
    }
    // Runs after the banner's destroy call and before the framework teardown, so the container
    // stops getting activity callbacks.
    parent.removeLifecycleListener();
    super.onDropViewInstance(parent);
  }
}
