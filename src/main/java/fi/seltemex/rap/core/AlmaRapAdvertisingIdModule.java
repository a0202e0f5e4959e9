/*
 * Resolves the device's advertising ID to JavaScript as a map with "id" and "status". The lookup
 * is a blocking Google Play services call; any failure is logged and leaves the id empty. Status
 * is "authorized" in every case, and requestPermission just runs getId.
 */
package fi.seltemex.rap.core;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AlmaRapAdvertisingIdModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  public AlmaRapAdvertisingIdModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @NonNull
  @Override
  public String getName() {
    return "AlmaRapAdvertisingId";
  }

  @ReactMethod
  public void getId(Promise promise) {
    WritableNativeMap advertiserData = new WritableNativeMap();

    // Stays empty when the lookup throws or returns no info.
    String advertisingId = "";
    try {
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.reactContext);
      if (info != null) {
        advertisingId = info.getId();
      }
    } catch (IllegalStateException ex) {
      // Caught before the general Exception so the logged message names this case.
      Log.e(getName(), "AdvertisingIdClient.getAdvertisingIdInfo() was called on the main thread which is not allowed.", ex);
    } catch (Exception ex) {
      Log.e(getName(), "Failed to get advertising id.", ex);
    }

    advertiserData.putString("id", advertisingId);
    advertiserData.putString("status", "authorized");
    promise.resolve(advertiserData);
  }

  @ReactMethod
  public void requestPermission(Promise promise) {
    getId(promise);
  }
}
