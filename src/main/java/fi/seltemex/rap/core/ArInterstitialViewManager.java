/*
 * Exposes Xandr interstitial ads to React Native as the "ArInterstitial" native view. The manager
 * creates each ArInterstitialView, starts the ad SDK on first creation, turns JavaScript commands
 * into load and show calls, and declares the ad event names the view can send back. Every prop
 * setter takes the view's first child as the InterstitialAdView and does nothing if there is none.
 * Consent strings and location go to SDK-wide settings through static calls, while the auto-show
 * flag and the two delays are stored on the wrapping view.
 */
package fi.seltemex.rap.core;

import android.location.Location;
import android.util.Log;

import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.XandrAd;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ArInterstitialViewManager extends ViewGroupManager<ArInterstitialView>{
    public static final String REACT_CLASS = "ArInterstitial";
    /**
     * Ensures XandrAd.init runs only for the first view this manager instance creates; it is a
     * plain field with no locking.
     */
    private boolean init = false;
    public static final String TAG = "ArInterstitialViewManager";
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ArInterstitialView createViewInstance(ThemedReactContext reactContext) {
        if (!init) {
            init = true;
            // The SDK is started with the member id from ARBannerView. The callback only logs
            // completion, and the view below is created without waiting for it.
            XandrAd.init(ARBannerView.MEMBER_ID, reactContext, true, true, success -> Log.d("AlmaRapAds", "onInitFinished"));
        }
        // The view is given the current Activity as well as the React context.
        return new ArInterstitialView(reactContext.getCurrentActivity(), reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Command ids 1 and 3 must match the cases in receiveCommand; there is no id 2.
        return MapBuilder.of("loadInterstitial", 1, "showInterstitial", 3);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event is registered under its own name, so a JavaScript handler uses the same name
        // as the native event, for example onAdLoaded.
        return MapBuilder
                .<String, Object>builder()
                .put("onAdExpanded", MapBuilder.of("registrationName", "onAdExpanded"))
                .put("onAdCollapsed", MapBuilder.of("registrationName", "onAdCollapsed"))
                .put("onAdClickedUrl", MapBuilder.of("registrationName", "onAdClickedUrl"))
                .put("onAdClicked", MapBuilder.of("registrationName", "onAdClicked"))
                .put("onAdImpression", MapBuilder.of("registrationName", "onAdImpression"))
                .put("onAdLoaded", MapBuilder.of("registrationName", "onAdLoaded"))
                .put("onAdFailed", MapBuilder.of("registrationName", "onAdFailed"))
                .put("onShowInterstitial", MapBuilder.of("registrationName", "onShowInterstitial"))
                .build();
    }

    @Override
    public void receiveCommand(ArInterstitialView view, int commandId, ReadableArray args) {
        // Unknown ids fall through the switch and are ignored. The load command passes along the
        // raw command arguments, while show takes none.
        switch (commandId) {
            case 1:
                view.loadInterstitial(view, args);
                break;
            case 3:
                view.showInterstitial(view);
                break;
        }
    }

    @ReactProp(name = "placementId")
    public void setPlacementId(ArInterstitialView view, String placementId) {
        // If a prop arrives while the view has no child, the null check turns it into a no-op and
        // the value is not kept for later.
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;
        v.setPlacementID(placementId);
    }

    @ReactProp(name = "purposeConsents")
    public void setPurposeConsents(ArInterstitialView view, String purposeConsents) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // Consent is applied through the static ANGDPRSettings call using the ad view's context,
        // not set on the ad view itself.
        ANGDPRSettings.setPurposeConsents(v.getContext(), purposeConsents);
    }

    @ReactProp(name = "tcString")
    public void setTcString(ArInterstitialView view, String tcString) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        ANGDPRSettings.setConsentString(v.getContext(), tcString);
    }

    @ReactProp(name = "manualShowRef")
    public void setAutoShow(ArInterstitialView view, boolean autoShow) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // The prop named manualShowRef is copied unchanged into the view's autoShow field, so true
        // here means autoShow is true.
        view.autoShow = autoShow;
    }

    @ReactProp(name = "keywords")
    public void setKeywords(ArInterstitialView view, ReadableMap keywords) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // Keywords from an earlier value are cleared first; a removed prop leaves none.
        v.clearCustomKeywords();
        if (keywords == null) return;

        // Only string and number values become keywords; null, boolean and map values are skipped.
        // Numbers are read with getInt and written as decimal text, so 42 becomes "42".
        ReadableMapKeySetIterator iterator = keywords.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType vtype = keywords.getType(key);
            switch (vtype) {
                case Null:
                    break;
                case Boolean:
                    break;
                case Number:
                    v.addCustomKeywords(key, String.valueOf(keywords.getInt(key)));
                    break;
                case String:
                    v.addCustomKeywords(key, keywords.getString(key));
                    break;
                case Map:
                    break;
                case Array:
                    // Each usable array element is added under the same key, so {genre: ["rock",
                    // 5]} gives two keywords, genre=rock and genre=5. Nested arrays, maps,
                    // booleans and nulls inside the array are skipped.
                    ReadableArray array = keywords.getArray(key);
                    for (int i = 0; i < array.size(); i++) {
                        ReadableType atype = array.getType(i);
                        switch (atype) {
                            case Null:
                                break;
                            case Boolean:
                                break;
                            case Number:
                                v.addCustomKeywords(key, String.valueOf(array.getInt(i)));
                                break;
                            case String:
                                v.addCustomKeywords(key, array.getString(i));
                                break;
                            case Map:
                                break;
                            case Array:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    @ReactProp(name = "autoCloseAfter")
    public void setAutoCloseAfter(ArInterstitialView view, Integer delay) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // Stored on the wrapping view as given, including null when the prop is unset; nothing is
        // passed to the SDK here.
        view.autoDismissDelay = delay;
    }

    @ReactProp(name = "closeableAfter")
    public void setCloseableAfter(ArInterstitialView view, Integer delay) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // Like autoCloseAfter, this only sets a field on the wrapping view and makes no SDK call.
        view.closeableAfterDelay = delay;
    }

    @ReactProp(name = "location")
    public void setLocation(ArInterstitialView view, ReadableMap locationMap) {
        InterstitialAdView v = (InterstitialAdView) (view.getChildAt(0));
        if (v == null) return;

        // latitude, longitude and accuracy are all required. If the map or any one is missing,
        // location is switched off for both the SDK and creatives, and nothing else is set.
        if (locationMap == null || !locationMap.hasKey("latitude") || !locationMap.hasKey("longitude") || !locationMap.hasKey("accuracy")) {
            if (SDKSettings.getLocationEnabled()) {
                SDKSettings.setLocationEnabled(false);
                SDKSettings.setLocationEnabledForCreative(false);
            }
            return;
        }

        // Location is switched on for both the SDK and creatives only when it is currently off,
        // mirroring the switch-off above.
        if (!SDKSettings.getLocationEnabled()) {
            SDKSettings.setLocationEnabled(true);
            SDKSettings.setLocationEnabledForCreative(true);
        }

        // accuracy is read as an int and set as the number of location decimal digits; latitude
        // and longitude are read as doubles into a fresh Location object.
        SDKSettings.setLocationDecimalDigits(locationMap.getInt("accuracy"));
        Location location = new Location("");
        location.setLatitude(locationMap.getDouble("latitude"));
        location.setLongitude(locationMap.getDouble("longitude"));
        SDKSettings.setLocation(location);

        // The zip and country overrides are set only when both keys are present; otherwise any
        // overrides set earlier are left as they were.
        if (locationMap.hasKey("zipCode") && locationMap.hasKey("countryCode")) {
            SDKSettings.setGeoOverrideZipCode(locationMap.getString("zipCode"));
            SDKSettings.setGeoOverrideCountryCode(locationMap.getString("countryCode"));
        }

    }
}
