/*
 * Confirmation screen shown after a submission. It reads the device id, a fromAskQuestion flag and
 * a user name from the intent, then chooses the message variant from those values and the
 * isPremiumUser preference. It may also show an interstitial ad and refreshes the credit count
 * from the backend. The credit button shows the "credit" preference, and because the activity
 * listens for preference changes, the label updates when getCredit stores a new value. Leaving
 * through OK or back notifies the shared listeners taken from AppObjects.
 */
package com.fenrino.fenrino;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SuccessPage extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * fromAskQuestion is 1 for the special question flow. isPremiumUser is 1 for premium users and
     * 0 by default.
     */
    int fromAskQuestion, isPaidUser, isPremiumUser;
    /**
     * Guards showAds so that one instance of this page shows at most one interstitial.
     */
    boolean isAdShowed = false;
    User body;
    Button credit_button, ok_button;
    TextView description, note_text;
    String android_id, user_name;
    RegisterApi apiInterface;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    AppEventsLogger logger;
    /**
     * Both listeners are copied from AppObjects when the activity is created, so a later change in
     * AppObjects is not seen here.
     */
    ButtonClickListener listener = AppObjects.listener;
    ButtonClickListener sendPageListener = AppObjects.sendPageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_page);
        logger = AppEventsLogger.newLogger(this);
        FlurryAgent.logEvent("Fal Submit Success");
        final Bundle extras = getIntent().getExtras();
        // Without extras, android_id stays null and fromAskQuestion stays 0, so the normal variant
        // is shown.
        if (extras != null) {
            android_id = extras.getString("id");
            fromAskQuestion = extras.getInt("fromAskQuestion");
            user_name = extras.getString("username");
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered so that onSharedPreferenceChanged refreshes the credit label.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);
        credit_button = findViewById(R.id.credit_button);
        ok_button = findViewById(R.id.ok_button);
        description = findViewById(R.id.textView2);
        note_text = findViewById(R.id.note_text);
        ImageView premiumIcon = findViewById(R.id.premium_icon);
        RelativeLayout speedUpButton = findViewById(R.id.speed_up_btn);

        if (sharedPref != null) {
            isPaidUser = sharedPref.getInt("ispaiduser", 0);
            isPremiumUser = sharedPref.getInt("isPremiumUser", 0);
            if (isPremiumUser == 1) {
                description.setText(R.string.success_message_premium);
                note_text.setText(R.string.success_note_message_premium);
                premiumIcon.setVisibility(View.VISIBLE);
                speedUpButton.setVisibility(View.GONE);
            }
        }

        // The order matters: showAds reads isPremiumUser and fromAskQuestion, and both are set
        // above.
        showAds();
        getCredit();

        if (user_name != null) {
            editor.putString("username", user_name);
            editor.apply();
        }

        // Runs after the premium check, so for the question flow its texts replace the premium
        // ones while the premium icon stays visible.
        if (fromAskQuestion == 1) {
            description.setText(R.string.special_fortune_text);
            note_text.setText(R.string.sf_note_text);
            logOzelFalEvent();
            speedUpButton.setVisibility(View.GONE);
        }

        speedUpButton.setOnClickListener(view -> {
            FlurryAgent.logEvent("Fal Speed Up");
            Intent subscribeIntent = new Intent(SuccessPage.this, SubscribePage.class);
            startActivity(subscribeIntent);
        });

        ok_button.setOnClickListener(view -> {
            notifyListener();
            notifySendPageListener();
            finish();
        });

        // Shows the stored value at once, or an empty label if none is stored. The later write
        // from getCredit updates it through the preference listener.
        String credit_number = sharedPref.getString("credit", "");
        credit_button.setText(credit_number);
    }


    /**
     * Stores the fetched credit string in preferences instead of setting the label directly. The
     * change listener then updates the UI.
     */
    private void getCredit() {
        apiInterface.getCredits(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                // when get credits successful set credit to sharedPref
                body = response.body();
                if (body != null) {
                    String creditNum = body.getCredit();
                    editor.putString("credit", creditNum);
                    editor.apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error GET CREDIT", " : " + t);
            }
        });
    }

    /**
     * Shows an interstitial only when one is already loaded, the user is not premium, the page is
     * not the question variant and no ad was shown yet. It never requests a load itself.
     */
    private void showAds() {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            if (isPremiumUser == 0 && fromAskQuestion == 0 && !isAdShowed) {
                Appodeal.show(SuccessPage.this, Appodeal.INTERSTITIAL);
                isAdShowed = true;
            }
        }

    }

    public void logOzelFalEvent() {
        logger.logEvent("OzelFal");
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSuccessButtonClick();
        }
    }

    /**
     * The send page listener is notified only in the question flow.
     */
    private void notifySendPageListener() {
        if (sendPageListener != null && fromAskQuestion == 1) {
            sendPageListener.onSuccessButtonClick();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, then the same notifications as the OK button run.
        super.onBackPressed();
        notifyListener();
        notifySendPageListener();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        String credit_number = sharedPref.getString("credit", "");
        credit_button.setText(credit_number);
    }
}
