/*
 * Lets JavaScript start a Google Play in-app update and later install one that has finished
 * downloading. Both methods fetch fresh AppUpdateInfo from the shared AppUpdateManager and settle
 * their promise inside task listeners. startUpdate reports whether the update flow was completed
 * or cancelled, and installUpdate restarts into a downloaded update, answering with a boolean.
 */
package fi.seltemex.rap.core;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

@ReactModule(name = CoreInAppUpdate.NAME)
public class CoreInAppUpdate extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private AppUpdateManager appUpdateManager = null;
    private Task<AppUpdateInfo> appUpdateInfoTask = null;

    public static final String NAME = "CoreInAppUpdate";

    public CoreInAppUpdate(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
        // One manager is created per module instance and reused by both methods.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        // Returns a task that is used to check for an update.
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void startUpdate(final int updateType, final Promise promise) {
        // Checks whether an update is available.
        Task<AppUpdateInfo> appUpdateInfoTask =  appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // updateType is passed straight to AppUpdateOptions, so it must be one of Play's
                // AppUpdateType values, such as IMMEDIATE or FLEXIBLE.
                AppUpdateOptions options = AppUpdateOptions.newBuilder(updateType).build();
                Activity activity = reactContext.getCurrentActivity();
                Task<Integer> updateFlow = appUpdateManager.startUpdateFlow(appUpdateInfo, activity, options);
                updateFlow.addOnFailureListener(exception -> {
                    promise.reject("reject","startUpdateFlow failure" + exception.toString());
                });
                updateFlow.addOnSuccessListener(response -> {
                   // Only RESULT_CANCELED counts as cancelled; any other result code, such as
                   // RESULT_OK, resolves "Successful".
                   if (response == Activity.RESULT_CANCELED) {
                       promise.resolve("Canceled");
                   } else {
                       promise.resolve("Successful");
                   }
                });
            } else {
                // Any availability other than UPDATE_AVAILABLE, including an update already in
                // progress, rejects the promise.
                promise.reject("reject","No update available" );
            }
        });
        appUpdateInfoTask.addOnFailureListener(exception -> {
            promise.reject("reject","startUpdate failure: " + exception.toString());
        });
    }

    @ReactMethod
    public void installUpdate(final Promise promise) {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // completeUpdate is called only once the download has finished. Any other install
            // status, and a failed info lookup below, resolve false rather than rejecting.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate();
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        });
        appUpdateInfoTask.addOnFailureListener(e -> {
            promise.resolve(false);
        });
    }
}
