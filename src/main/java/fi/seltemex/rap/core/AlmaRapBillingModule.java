/*
 * Bridges Google Play Billing's alternative-billing-only flow to JavaScript through promises.
 * connectToGooglePlay builds and connects the single BillingClient that the other three methods
 * use, so it must be called, and its connection must finish, before they are. The usual sequence
 * is: connect, check availability, show the information dialog, then fetch the external
 * transaction token. The connection, availability and dialog results are all mapped onto the same
 * three strings.
 */
package fi.seltemex.rap.core;

import android.app.Activity;

import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener;
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetails;
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nullable;

public class AlmaRapBillingModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    /**
     * Only assigned in connectToGooglePlay, and each call there replaces it with a newly built
     * client; every other method reads it, so they all depend on that call having run first.
     */
    private BillingClient billingClient;
    public AlmaRapBillingModule (ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    @Override
    public String getName() {
        return "AlmaRapBillingModule";
    }

    @ReactMethod
    public void connectToGooglePlay(Promise promise) {// Connect to Google Play Billing service.
        // The client is built with alternative billing only enabled, and the availability check,
        // dialog and token calls below all go through this same client.
        billingClient = BillingClient.newBuilder(reactContext)
                .enableAlternativeBillingOnly()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The promise is always resolved, never rejected. OK gives "OK",
                // FEATURE_NOT_SUPPORTED or ERROR give "PROCEED_WITHOUT_TOKEN", and any other code,
                // for example SERVICE_UNAVAILABLE or USER_CANCELED, gives "ERROR".
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    promise.resolve("OK");
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ERROR) {
                    promise.resolve("ERROR");
                } else {
                    promise.resolve("PROCEED_WITHOUT_TOKEN");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    @ReactMethod
    public void setAlternativeBillingOnlyAvailable(Promise promise) {
        // Only asks Play whether alternative billing only is available; nothing is set here, and
        // only the answer is reported back.
        billingClient.isAlternativeBillingOnlyAvailableAsync(
                new AlternativeBillingOnlyAvailabilityListener() {
                    @Override
                    public void onAlternativeBillingOnlyAvailabilityResponse(BillingResult billingResult) {
                        // Same three-way mapping as the connection result: OK, then
                        // "PROCEED_WITHOUT_TOKEN" for FEATURE_NOT_SUPPORTED or ERROR, and "ERROR"
                        // for every other code.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            promise.resolve("OK");
                        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ERROR){
                            promise.resolve("ERROR");
                        } else {
                            promise.resolve("PROCEED_WITHOUT_TOKEN");
                        }
                    }
                }
        );
    }
    @ReactMethod
    public void getDialoqueResult(Promise promise) {
        // The information dialog is shown over whichever activity is in front when this is called.
        Activity currentActivity = getCurrentActivity();
        AlternativeBillingOnlyInformationDialogListener dialogListener = new AlternativeBillingOnlyInformationDialogListener() {
            @Override
            public void onAlternativeBillingOnlyInformationDialogResponse(BillingResult billingResult) {
                // The promise settles only when the dialog listener reports back, with the same
                // three-way mapping used above.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    promise.resolve("OK");
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ERROR){
                    promise.resolve("ERROR");
                } else {
                    promise.resolve("PROCEED_WITHOUT_TOKEN");
                }
            }
        };
        billingClient.showAlternativeBillingOnlyInformationDialog(currentActivity, dialogListener);
    }

    @ReactMethod
    public void getBillingToken(Promise promise) {
        billingClient.createAlternativeBillingOnlyReportingDetailsAsync(
                new AlternativeBillingOnlyReportingDetailsListener() {
                    @Override
                    public void onAlternativeBillingOnlyTokenResponse(
                            BillingResult billingResult,
                            @Nullable AlternativeBillingOnlyReportingDetails details) {
                        // Any non-OK code resolves null rather than rejecting, so JavaScript sees
                        // a missing token instead of an error.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            promise.resolve(null);
                            return;
                        }

                        // On OK, the resolved value is the external transaction token taken from
                        // the reporting details.
                        promise.resolve(details.getExternalTransactionToken());
                    }
                });
    }
}
