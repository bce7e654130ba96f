/*
 * Sets up app-wide services once per process start: the Flurry and Amplitude analytics, RevenueCat
 * purchases, OneSignal push, and the Retrofit API client. The device ANDROID_ID is the single user
 * key for all of them. It is the RevenueCat app user id and the Amplitude user id, and it is sent
 * with the push player id. The consent lookup runs asynchronously and writes its result into the
 * default shared preferences as one of the AppObjects consent codes. Screens can read that value
 * later.
 */
package com.fenrino.fenrino;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.ralrero.consent.Consent;
import com.ralrero.consent.ConsentInfoUpdateListener;
import com.ralrero.consent.ConsentManager;
import com.ralrero.consent.exception.ConsentManagerException;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationClass extends Application {
    String androidID;

    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;
    RegisterApi apiInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read first because RevenueCat, Amplitude and updatePushToken below all use it as the
        // user identity.
        androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry_app_id));

        FlurryAgent.logEvent("Open App");

        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY");
        Amplitude.getInstance().enableCoppaControl();

        Purchases.setDebugLogsEnabled(true);
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY", androidID);

        // The preferences and editor must exist before resolveUserConsent runs, because its
        // callback writes through this editor.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();

        resolveUserConsent();

        // Must be created before updatePushToken is called at the end of onCreate, which uses it.
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new OneSignalNotifyOpenedHandler(this))
                .init();

        OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();

        status.getPermissionStatus().getEnabled();

        String playerId = status.getSubscriptionStatus().getUserId();

        Amplitude.getInstance().setUserId(androidID);
        Amplitude.getInstance().logEvent("Open App");

        updatePushToken(playerId);
    }

    /**
     * Turns the consent manager's answer into one stored int. Outside any consent zone it stores
     * HAS_CONSENT (1). Inside a zone, the dialog rule wins over the status. For example, a zone
     * where shouldShow is TRUE stores GET_CONSENT (0) even if the status is NON_PERSONALIZED.
     */
    private void resolveUserConsent() {
        final ConsentManager consentManager = ConsentManager.getInstance(this);
        consentManager.requestConsentInfoUpdate("YOUR_CONSENT_MANAGER_APP_KEY", new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(Consent consent) {
                Consent.ShouldShow shouldShowRule = consentManager.shouldShowConsentDialog();
                Consent.Zone zone = consentManager.getConsentZone();
                Consent.Status consentStatus = consentManager.getConsentStatus();

                if(zone == Consent.Zone.UNKNOWN || zone == Consent.Zone.NONE) {
                    editor.putInt("userConsent", AppObjects.HAS_CONSENT);
                    editor.apply();
                } else {
                    if(shouldShowRule == Consent.ShouldShow.TRUE) {
                        editor.putInt("userConsent", AppObjects.GET_CONSENT);
                    } else if (consentStatus == Consent.Status.NON_PERSONALIZED) {
                        editor.putInt("userConsent", AppObjects.NO_CONSENT);
                    } else {
                        editor.putInt("userConsent", AppObjects.HAS_CONSENT);
                    }

                    editor.apply();
                }
            }

            // On failure nothing is written, so any "userConsent" value from an earlier run stays
            // in place.
            @Override
            public void onFailedToUpdateConsentInfo(ConsentManagerException e) {
            }
        });
    }

    /**
     * Registers the OneSignal player id together with the device id on the server. The response
     * body is ignored, and only success or failure is logged.
     */
    private void updatePushToken(String playerID) {
        apiInterface.updatePushToken(playerID, androidID).enqueue(new Callback<List<Fortunes>>() {
            @Override
            public void onResponse(Call<List<Fortunes>> call, Response<List<Fortunes>> response) {
                Log.i("pushToken Response", "success");
            }
            @Override
            public void onFailure(Call<List<Fortunes>> call, Throwable t) {
                Log.i("pushToken Response", " : " + t);
            }
        });
    }
}
