/*
 * Lists what the library exposes to React Native: four native modules plus the banner and
 * interstitial view managers, each made fresh for the context it is given.
 */
package fi.seltemex.rap.core;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/** Hands React Native the library's native modules and view managers. */
public class AlmaRapPackage implements ReactPackage {
  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    // React Native, and JsSide in the tests, finds each module by its getName, not by its place in
    // this list.
    return Arrays.asList(
      new AlmaCoreNativeStorage(reactContext),
      new AlmaRapAdvertisingIdModule(reactContext),
      new AlmaRapBillingModule(reactContext),
      new CoreInAppUpdate(reactContext));
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Arrays.asList(new ARBannerViewManager(), new ArInterstitialViewManager());
  }
}
