/*
 * Shows the user's credit balance and lets them earn credits either by buying one of four packages
 * or by watching rewarded video ads. Server calls through RegisterApi fetch the balance and record
 * purchases and ad rewards. getCredit saves the returned credit and day into SharedPreferences,
 * and onSharedPreferenceChanged, registered on those same preferences, redraws the balance and the
 * ad counter and updates buttonControl. buttonControl is a state code read by the watch-ad click
 * handler: 0 means the ad failed to load, 1 means the user has credit, 2 means the daily limit is
 * reached, 3 means an ad is ready and 4 means it is still loading. A purchase needs the RevenueCat
 * offerings to have arrived first; otherwise purchase() shows an error dialog.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.android.billingclient.api.Purchase;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.facebook.CallbackManager;
import com.flurry.android.FlurryAgent;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditPage extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    RegisterApi apiInterface;
    RelativeLayout back_btn;
    ImageButton main_page_btn, image_back_btn;
    ImageView message_button, profile_button, info_button;
    CallbackManager callbackManager;
    Button credit_button, one_credit, three_credit, six_credit, ten_credit, watch_ad;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Balance as the string stored under "credit"; the code compares it with the literal "0"
     * rather than parsing it.
     */
    String sharedCredit;
    TextView ad_count_text;
    /**
     * sharedToday is copied from the "today" preference (default 1000) by the preference listener,
     * ad_count counts ads toward the next free credit (reset at 10), cr is the credit count of the
     * package last tapped, and daily_click_count counts ads finished today.
     */
    int sharedToday, ad_count, cr, daily_click_count;

    /**
     * Product id and purchase token of the last completed store purchase, forwarded to the server
     * by buyCredit.
     */
    String android_id, BillingProductId, BillingPurchaseToken;

    User body;

    /**
     * Filled asynchronously from the "credits" offering; it stays null until that arrives, or for
     * good if the request fails. purchase() indexes it with 0 to 3.
     */
    private List<com.revenuecat.purchases.Package> availablePackages;

    AlertDialog alertDialog;
    Dialog loading_dialog;

    /**
     * Starts at 4 (loading) until an ad callback or a preference change moves it to another state.
     */
    int buttonControl = 4;

    public boolean one = false, three = false, six = false, ten = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_page);

        FlurryAgent.logEvent("Payment Page");
        Amplitude.getInstance().logEvent("Payment Page");

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Because the listener is registered on this same preferences object, each editor.apply()
        // below that changes a key triggers onSharedPreferenceChanged. This is how network results
        // reach the screen.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();

        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Asynchronous; its result reaches the views later through the preference listener, not
        // through a return value.
        getCredit();

        // Starts loading a rewarded video; onRewardedVideoLoaded or onRewardedVideoFailedToLoad
        // later updates buttonControl.
        Appodeal.cache(this, Appodeal.REWARDED_VIDEO);

        ad_count = sharedPref.getInt("ad_count", 0);

        callbackManager = CallbackManager.Factory.create();

        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);
        main_page_btn = findViewById(R.id.main_page_button);
        message_button = findViewById(R.id.message_history_button);
        profile_button = findViewById(R.id.profile_button);
        credit_button = findViewById(R.id.credit_button);
        one_credit = findViewById(R.id.one_credit);
        three_credit = findViewById(R.id.three_credit);
        six_credit = findViewById(R.id.six_credit);
        ten_credit = findViewById(R.id.ten_credit);
        watch_ad = findViewById(R.id.watch_ad);
        // Dimmed until onRewardedVideoLoaded enables it.
        watch_ad.setAlpha(0.5f);
        info_button = findViewById(R.id.info_button);
        ad_count_text = findViewById(R.id.ad_count_text);
        ImageView premiumIcon = findViewById(R.id.premium_icon);

        alertDialog = new AlertDialog.Builder(CreditPage.this).create();
        loading_dialog = new Dialog(CreditPage.this, R.style.loadingDialog);
        loading_dialog.setContentView(R.layout.custom_loading_dialog);
        loading_dialog.setCanceledOnTouchOutside(false);

        // Shows the cached balance at once; this is an empty string if no balance was ever saved.
        sharedCredit = sharedPref.getString("credit", "");
        credit_button.setText(sharedCredit);

        if (sharedPref != null) {
            if(sharedPref.getInt("isPremiumUser", 0) == 1) {
                premiumIcon.setVisibility(View.VISIBLE);
            }
        }

        back_btn.setOnClickListener(v -> finish());

        image_back_btn.setOnClickListener(v -> finish());

        main_page_btn.setOnClickListener(v -> finish());

        message_button.setOnClickListener(view -> startActivity(new Intent(CreditPage.this, MessagePage.class)));

        profile_button.setOnClickListener(view -> {
            Intent i = new Intent(CreditPage.this, ProfilePage.class);
            i.putExtra("id", android_id);
            startActivity(i);
        });

        // The index passed to purchase() is the package's position in availablePackages. cr is
        // assigned after purchase() returns, and the purchase completion callback reads it when it
        // calls buyCredit.
        one_credit.setOnClickListener(view -> {
            purchase(0);
            FlurryAgent.logEvent("Purchase Started");
            Amplitude.getInstance().logEvent("Purchase Started");
            one = true;
            cr = 1;
        });
        three_credit.setOnClickListener(view -> {
            purchase(1);
            FlurryAgent.logEvent("Purchase Started");
            Amplitude.getInstance().logEvent("Purchase Started");
            three = true;
            cr = 3;
        });
        six_credit.setOnClickListener(view -> {
            purchase(2);
            FlurryAgent.logEvent("Purchase Started");
            Amplitude.getInstance().logEvent("Purchase Started");
            six = true;
            cr = 6;
        });
        ten_credit.setOnClickListener(view -> {
            purchase(3);
            FlurryAgent.logEvent("Purchase Started");
            Amplitude.getInstance().logEvent("Purchase Started");
            ten = true;
            cr = 10;
        });

        info_button.setOnClickListener(view -> showDialog("FenriNo Bilgilendirme", "Kredi kazanmak için 10 reklam kredisi biriktirmelisin. Bir gün içinde en fazla 5 reklam seyredebilirsin."));

        // Each state maps to one reaction. Only state 3 actually shows the ad; the others explain
        // why it can't be shown yet.
        watch_ad.setOnClickListener(view -> {
            if(buttonControl == 0) {
                showDialog("FenriNo", "Reklam yüklenirken bir hata oluştu. Lütfen tekrar deneyin.");
                watch_ad.setAlpha(0.5f);
            }else if(buttonControl == 1) {
                showDialog("FenriNo", "Maalesef krediniz varken reklam izleyemezsiniz.");
            }else if(buttonControl == 2) {
                showDialog("FenriNo", "Bugünlük reklam izleme limitine ulaştın. Yarın görüşmek üzere!");
            }else if(buttonControl == 3) {
                Appodeal.show(CreditPage.this, Appodeal.REWARDED_VIDEO);
            }else if(buttonControl == 4) {
                showDialog("FenriNo", "Reklam yükleniyor. Birkaç saniye içerisinde izlenmeye hazır olacak.");
            }
        });

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean precache) {
                // The ad is enabled only when the saved balance is exactly "0" and fewer than five
                // ads were watched today; otherwise buttonControl keeps its previous value.
                if(sharedPref.getString("credit", "").equals("0") && daily_click_count < 5) {
                    buttonControl = 3;
                    watch_ad.setAlpha(1f);
                }
            }
            @Override
            public void onRewardedVideoFailedToLoad() {
                // Marks the failure and requests another load, so a later successful load can
                // still switch the state to 3.
                buttonControl = 0;
                Appodeal.cache(CreditPage.this, Appodeal.REWARDED_VIDEO);
            }
            @Override
            public void onRewardedVideoShowFailed() {}
            @Override
            public void onRewardedVideoShown() {
                // Preloads the next video right away, so the button can be used again after this
                // one.
                Appodeal.cache(CreditPage.this, Appodeal.REWARDED_VIDEO);
            }
            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                // Example: with ad_count at 9, finishing an ad makes it 10. The counter resets to
                // 0, adsCredit asks the server for the reward and getCredit refreshes the balance.
                ad_count++;
                daily_click_count++;

                if(ad_count >= 10) {
                    ad_count = 0;
                    adsCredit();
                    getCredit();
                    showDialog("FenriNo", "Ücretsiz krediniz hesabınıza eklendi!");
                }

                // Writing these keys fires onSharedPreferenceChanged, which updates the "x/10"
                // text and sets buttonControl to 2 once the daily count reaches five.
                editor.putInt("ad_count", ad_count);
                editor.putInt("daily_count", daily_click_count);
                editor.apply();
            }
            @Override
            public void onRewardedVideoClosed(boolean finished) {}
            @Override
            public void onRewardedVideoExpired() {}
            @Override
            public void onRewardedVideoClicked() {}
        });

        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                // Only the "credits" offering is used; if it is absent, availablePackages stays
                // null and purchases show the error dialog.
                if (offerings.get("credits") != null) {
                    availablePackages = offerings.get("credits").getAvailablePackages();
                }
            }
            @Override
            public void onError(PurchasesError error) {
                Log.d("Revenue", " error: " + error.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handed to the Facebook CallbackManager.
        if(resultCode == RESULT_OK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the most recent dialog before the activity goes away, so it isn't left
        // attached to a dead window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Reports a completed purchase to the server with the credit count, product id, purchase token
     * and device id. The response body is ignored; the balance is refreshed separately through
     * getCredit.
     */
    private void buyCredit(int cr, String id, String purchaseToken) {
        FlurryAgent.logEvent("Add Credit");
        Amplitude.getInstance().logEvent("Add Credit");
        apiInterface.buyCredit(cr, id, purchaseToken, android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {}
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error", " : "+t);
            }
        });
    }

    /**
     * Fetches the balance and the server's day number, saves them, then decides whether the daily
     * ad count carries over or resets.
     */
    private void getCredit() {
        apiInterface.getCredits(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                body = response.body();
                String credit;

                if(body != null) {
                    credit = body.getCredit();
                    // Integer.parseInt throws NumberFormatException if the server's today value
                    // isn't numeric.
                    int today = Integer.parseInt(body.getToday());

                    editor.putInt("today", today);
                    editor.putString("credit", credit);
                    editor.apply();
                }

                // Holds the day on which daily_count was last reset; it is -1 until the first
                // reset.
                int isNewDay = sharedPref.getInt("is_new_day", -1);

                if(sharedToday != isNewDay) {
                    // Compares the sharedToday field with the stored reset day. If sharedToday is
                    // smaller, the stored daily_count is kept. If it is larger, a new day has
                    // begun: the count goes to 0 and the day is recorded. Example: stored day 14
                    // and today 15 gives a reset, and is_new_day becomes 15. Equal values change
                    // nothing.
                    if(sharedToday < isNewDay) {
                        daily_click_count = sharedPref.getInt("daily_count", -1);
                    }else {
                        daily_click_count = 0;

                        editor.putInt("daily_count", daily_click_count);
                        editor.putInt("is_new_day", sharedToday);
                        editor.apply();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error", " : "+t);
            }
        });
    }

    /**
     * Asks the server to grant this device its ad-earned credit; the response is ignored and
     * getCredit fetches the new balance.
     */
    private void adsCredit() {
        apiInterface.adsCredit(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {}
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error", " : "+t);
            }
        });
    }

    /**
     * item must be a valid index into availablePackages, or get() throws
     * IndexOutOfBoundsException. The loading dialog shown here is dismissed on success, on error
     * and when no packages are loaded.
     */
    public void purchase(int item) {
        showLoadingDialog();

        if(availablePackages != null) {
            Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(item), new MakePurchaseListener() {
                @Override
                public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                    Log.d("REVENUECAT", " allSKUs: " + purchase.getSkus());
                    // Takes the first SKU as the product id sent to the server.
                    BillingProductId = purchase.getSkus().get(0);
                    BillingPurchaseToken = purchase.getPurchaseToken();

                    // Both calls are enqueued independently, and getCredit does not wait for
                    // buyCredit's response.
                    buyCredit(cr, BillingProductId, BillingPurchaseToken);
                    getCredit();

                    dismissLoadingDialog();
                }

                @Override
                public void onError(PurchasesError error, boolean userCancelled) {
                    dismissLoadingDialog();
                }
            });
        }else {
            dismissLoadingDialog();
            showDialog("FenriNo", "Satın alma işlemi gerçekleştirilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
        }
    }

    /**
     * Builds a new dialog on every call and stores it in alertDialog, so onStop and onDestroy
     * dismiss the most recent one.
     */
    public void showDialog(String title, String message) {
        alertDialog = new AlertDialog.Builder(CreditPage.this).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "TAMAM", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void showLoadingDialog() {
        if(loading_dialog != null) {
            // The progress bar comes from custom_loading_dialog, which was set as the content view
            // in onCreate.
            ProgressBar progressBar = loading_dialog.findViewById(R.id.special_progress);
            progressBar.setVisibility(View.VISIBLE);
            loading_dialog.show();

            Window window = loading_dialog.getWindow();
            if(window != null) {
                window.setWindowAnimations(R.style.DialogAnim);
            }
        }

    }

    private void dismissLoadingDialog() {
        if(loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }

    /**
     * Runs for any changed key and redraws everything from the preferences, not just the key that
     * changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String credit = sharedPref.getString("credit", "");
        credit_button.setText(credit);
        sharedToday = sharedPref.getInt("today", 1000);

        // Any balance other than "0", including an empty string, blocks ads with state 1.
        if(!credit.equals("0")) {
            buttonControl = 1;
            watch_ad.setAlpha(0.5f);
        }

        ad_count = sharedPref.getInt("ad_count", 0);
        ad_count_text.setText(ad_count + "/10 İZLEME");

        daily_click_count = sharedPref.getInt("daily_count", 0);

        // This check runs after the credit check, so at exactly five ads state 2 wins even when
        // credit is nonzero. Neither branch returns the state to 3; only onRewardedVideoLoaded
        // does that.
        if(daily_click_count == 5) {
            buttonControl = 2;
            watch_ad.setAlpha(0.5f);
        }
    }
}
