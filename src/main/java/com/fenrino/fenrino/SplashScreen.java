/*
 * Fetches Firebase Remote Config and, when the fetch succeeds, copies "premium_offering_id" into
 * the "offeringID" preference. It then opens WelcomePage while the "first" flag is absent or true,
 * otherwise MainActivity, and finishes itself in either case.
 */
package com.fenrino.fenrino;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashScreen extends AppCompatActivity {
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Cached values are reused for up to 86200 seconds between fetches, and a fetch is given
        // up after 3 seconds so startup is not held long.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(86200).setFetchTimeoutInSeconds(3).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        fetchRemoteConfig();
    }

    private void fetchRemoteConfig() {
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()){
                Log.d("Remoteconfig", "Config params updated: " + mFirebaseRemoteConfig.getString("premium_offering_id"));
                editor.putString("offeringID",  mFirebaseRemoteConfig.getString("premium_offering_id"));
                editor.apply();
            }
            // Routing runs whether or not the fetch succeeded, so a failed or timed-out fetch only
            // leaves the stored offering id unchanged.
            if (sharedPref.getBoolean("first", true)){
                startActivity(new Intent(this, WelcomePage.class));
            }else{
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        });
    }
}
