// Stand-in for the consent SDK's ConsentManager: a small working replacement written for this
// project's build, not the vendor's code. The zone comes from the device's country (EEA -> GDPR,
// US -> CCPA, any other country -> NONE, no country -> UNKNOWN) and is stored by
// requestConsentInfoUpdate; the user's choice is stored by ConsentForm. Both live in the
// stand-in's own preferences file "consent_standin".
package com.ralrero.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralrero.consent.exception.ConsentManagerException;

import java.util.Arrays;
import java.util.List;

public class ConsentManager {

    static final String PREFS = "consent_standin";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_STATUS = "status";

    // The European Economic Area: the EU countries plus Iceland, Liechtenstein and Norway.
    private static final List<String> EEA = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private final Context context;
    private final SharedPreferences prefs;

    private ConsentManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentManager getInstance(Context context) {
        return new ConsentManager(context.getApplicationContext());
    }

    public void requestConsentInfoUpdate(String appKey, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                listener.onFailedToUpdateConsentInfo(new ConsentManagerException("No app key"));
                return;
            }
            prefs.edit().putString(KEY_ZONE, zoneOfCountry().name()).apply();
            listener.onConsentInfoUpdated(new Consent(getConsentZone(), getConsentStatus()));
        });
    }

    public Consent.ShouldShow shouldShowConsentDialog() {
        Consent.Zone zone = getConsentZone();
        if (zone == Consent.Zone.UNKNOWN) {
            return Consent.ShouldShow.UNKNOWN;
        }
        if (zone == Consent.Zone.NONE || getConsentStatus() != Consent.Status.UNKNOWN) {
            return Consent.ShouldShow.FALSE;
        }
        return Consent.ShouldShow.TRUE;
    }

    public Consent.Zone getConsentZone() {
        return Consent.Zone.valueOf(prefs.getString(KEY_ZONE, Consent.Zone.UNKNOWN.name()));
    }

    public Consent.Status getConsentStatus() {
        return Consent.Status.valueOf(prefs.getString(KEY_STATUS, Consent.Status.UNKNOWN.name()));
    }

    void storeStatus(Consent.Status status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    @SuppressWarnings("deprecation")
    private Consent.Zone zoneOfCountry() {
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (country == null || country.isEmpty()) {
            return Consent.Zone.UNKNOWN;
        }
        if (EEA.contains(country)) {
            return Consent.Zone.GDPR;
        }
        if (country.equals("US")) {
            return Consent.Zone.CCPA;
        }
        return Consent.Zone.NONE;
    }
}
