/*
 * Shows the subscription offer screen. onCreate wires the views, fetches the screen texts from the
 * backend through RegisterApi, and asks the purchases SDK for the offering whose id is stored
 * under "offeringID"; that offering fills the price line and the package list. The subscribe
 * button calls subscribe, which buys the first stored package, and the restore link asks the SDK
 * for past purchases. Both success paths write isPremiumUser = 1 into the default
 * SharedPreferences, which SuccessPage reads. Both then report through showAlert, which closes the
 * activity on OK when asked to.
 */
package com.fenrino.fenrino;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.android.billingclient.api.Purchase;
import com.flurry.android.FlurryAgent;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribePage extends AppCompatActivity {

    TextView subscribeTitle, subscribeP1, subscribeP2, subscribeP3, premiumPrice, privacy_btn, restore_btn, terms_btn;
    ImageView closeButton, bgImage;
    Button sub_button;
    /**
     * Retrofit service built in onCreate. It is used only by getPremiumContent.
     */
    RegisterApi apiInterface;
    PremiumObjects premiumObjectsBody;
    String android_id;
    SharedPreferences sharedPref;
    /**
     * Single editor reused by the purchase and restore callbacks. Each write is followed by apply,
     * which saves in the background.
     */
    SharedPreferences.Editor editor;
    /**
     * Modal spinner used only by the restore flow. It is built once in onCreate and ignores
     * touches outside it, so the user cannot dismiss it by tapping away.
     */
    Dialog loading_dialog;
    RelativeLayout progressLayout;
    ScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Holds the alert most recently built by showAlert, so that onStop and onDestroy can dismiss
     * it.
     */
    AlertDialog alertDialog;
    /**
     * Filled by the offerings callback in onCreate. It stays null until that callback finds the
     * stored offering, and while it is null subscribe shows an error alert instead of buying.
     */
    private List<Package> availablePackages;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_popup);
        FlurryAgent.logEvent("Subscribe Popup Show");
        Amplitude.getInstance().logEvent("Subscribe Popup Show");
        // Device identifier sent with the content request.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();
        closeButton = findViewById(R.id.subscribe_close_btn);
        sub_button = findViewById(R.id.sp_special_button);
        subscribeTitle = findViewById(R.id.subscribe_title);
        subscribeP1 = findViewById(R.id.subscribe_p1);
        subscribeP2 = findViewById(R.id.subscribe_p2);
        subscribeP3 = findViewById(R.id.subscribe_p3);
        premiumPrice = findViewById(R.id.premium_price);
        scrollView = findViewById(R.id.sub_scrollview);
        progressBar = findViewById(R.id.sub_progressbar);
        privacy_btn = findViewById(R.id.privacy_text);
        restore_btn = findViewById(R.id.restore_text);
        terms_btn = findViewById(R.id.terms_text);
        bgImage = findViewById(R.id.background_image);
        progressLayout = findViewById(R.id.progress_bar_layout);

        loading_dialog = new Dialog(this, R.style.loadingDialog);
        loading_dialog.setContentView(R.layout.custom_loading_dialog);
        loading_dialog.setCanceledOnTouchOutside(false);

        // The request is asynchronous, so onCreate goes on wiring buttons while it runs. The
        // content stays behind the progress bar until a response arrives.
        getPremiumContent();

        sub_button.setOnClickListener(view -> {
            subscribe(0);
            FlurryAgent.logEvent("Subscribe Start");
            Amplitude.getInstance().logEvent("Subscribe Start");
        });

        restore_btn.setOnClickListener(view -> {
            showLoadingDialog();
            // Any active entitlement counts as a restored subscription. An empty active set and an
            // SDK error both end in an alert that keeps the page open, while OK on the success
            // alert closes it.
            Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                    if (!purchaserInfo.getEntitlements().getActive().isEmpty()) {
                        FlurryAgent.logEvent("Fetch receipt success");
                        // Int flag with 1 meaning premium. SuccessPage reads the same key with a
                        // default of 0.
                        editor.putInt("isPremiumUser", 1);
                        editor.apply();
                        dismissLoadingDialog();
                        showAlert("FenriNo Premium", "Aboneliğiniz başarıyla geri yüklendi.", true);
                    } else {
                        dismissLoadingDialog();
                        showAlert("Abonelik Bulunamadı", "Geri yüklenecek aboneliğiniz bulunamadı. Lütfen tekrar deneyin.", false);
                    }
                }

                @Override
                public void onError(@NonNull PurchasesError purchasesError) {
                    dismissLoadingDialog();
                    showAlert("Abonelik Bulunamadı", "Geri yüklenecek aboneliğiniz bulunamadı.", false);
                }
            });
        });

        privacy_btn.setOnClickListener(view -> {
            Intent privacyIntent = new Intent(SubscribePage.this, WebViewPage.class);
            privacyIntent.putExtra("privacyOrTerms", "https://app-legal.example/privacy.html");
            startActivity(privacyIntent);
        });

        terms_btn.setOnClickListener(view -> {
            Intent termsIntent = new Intent(SubscribePage.this, WebViewPage.class);
            termsIntent.putExtra("privacyOrTerms", "https://app-legal.example/terms.html");
            startActivity(termsIntent);
        });

        closeButton.setOnClickListener(view -> finish());
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            // Falls back to the monthly offering id. The initializer runs once when the listener
            // is created, so the id is fixed for this request.
            final String offeringID = sharedPref.getString("offeringID", "rc_monthly_premium");

            @Override
            public void onReceived(@NonNull Offerings offerings) {
                // If the stored id names no offering, the price text and availablePackages are
                // left untouched, so a later tap on subscribe shows its error alert.
                if (offerings.get(offeringID) != null) {
                    availablePackages = offerings.getOffering(offeringID).getAvailablePackages();
                    // Only the first package's price is shown, which matches the index 0 that the
                    // subscribe button passes. The period word comes from getSubscriptionPeriod;
                    // for example, rc_weekly_premium picks the weekly word.
                    String price = availablePackages.get(0).getProduct().getPrice();
                    runOnUiThread(() -> premiumPrice.setText(getString(R.string.premium_price, price, getSubscriptionPeriod(offeringID))));
                }
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
            }
        });


    }

    /**
     * Fetches the offer texts for this device. P1 becomes the title, P2 to P4 the three paragraphs
     * and P5 the button label. Only a non-null body updates the texts, while both a body and a
     * failure reveal the scroll view and hide the progress bar.
     */
    private void getPremiumContent() {
        apiInterface.getPremiumContent(android_id, "android").enqueue(new Callback<PremiumObjects>() {
            @Override
            public void onResponse(@NonNull Call<PremiumObjects> call, @NonNull Response<PremiumObjects> response) {
                premiumObjectsBody = response.body();
                if (premiumObjectsBody != null) {
                    runOnUiThread(() -> {
                        subscribeTitle.setText(premiumObjectsBody.getP1());
                        subscribeP1.setText(premiumObjectsBody.getP2());
                        subscribeP2.setText(premiumObjectsBody.getP3());
                        subscribeP3.setText(premiumObjectsBody.getP4());
                        sub_button.setText(premiumObjectsBody.getP5());
                        scrollView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    });
                }

            }

            @Override
            public void onFailure(@NonNull Call<PremiumObjects> call, @NonNull Throwable t) {
                Log.i("error getDiscount", " : " + t);

                // On failure the content is still revealed, showing whatever texts the layout
                // itself holds.
                runOnUiThread(() -> {
                    scrollView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }


    /**
     * packageIndex is an index into availablePackages, and the only caller passes 0. The content
     * and the close button are hidden so the page cannot be closed while the billing flow runs.
     */
    public void subscribe(final int packageIndex) {
        // The content and close button are hidden before the billing flow starts. The onError
        // branch below restores both, and success leaves the page to showAlert.
        if (availablePackages != null) {
            runOnUiThread(() -> {
                scrollView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            });
            // The activity is passed as the host for the billing screen. packageIndex must lie
            // within availablePackages, since the package is looked up at call time.
            Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(packageIndex), new MakePurchaseListener() {
                @Override
                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                    FlurryAgent.logEvent("Subscribe Success");
                    Amplitude.getInstance().logEvent("Subscribe Success");
                    // The flag is saved before the alert is shown. OK on that alert finishes the
                    // page, so the user cannot return to a hidden layout.
                    editor.putInt("isPremiumUser", 1);
                    editor.apply();
                    showAlert("FenriNo Premium", "Başarıyla abone oldunuz.", true);
                }

                @Override
                public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
                    // Undoes the hiding done at the start of subscribe, so the user can retry or
                    // close the page.
                    runOnUiThread(() -> {
                        scrollView.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    });
                    // A cancel restores the page with no alert.
                    if (!userCancelled) {
                        // finishOnOk is true here, so dismissing this failure alert also closes
                        // the page.
                        showAlert("FenriNo Premium", "Bir hata oluştu. Lütfen tekrar deneyin.", true);
                    }
                }
            });
        } else {
            // Reached when the offerings callback has not yet filled the list or found no matching
            // offering. This alert keeps the page open.
            showAlert("FenriNo", "Satın alma işlemi gerçekleştirilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.", false);
        }
    }

    /**
     * Maps an offering id to the period word placed in the price string. Any id other than the
     * weekly and annual ones falls to the monthly word, including the default rc_monthly_premium
     * and unknown ids.
     */
    private String getSubscriptionPeriod(final String offeringID) {
        String subscriptionPeriod;
        switch (offeringID) {
            case "rc_weekly_premium":
                subscriptionPeriod = "hafta";
                break;
            case "rc_annual_premium":
                subscriptionPeriod = "yıl";
                break;
            default:
                subscriptionPeriod = "ay";
                break;
        }

        return subscriptionPeriod;

    }


    /**
     * Builds a new dialog on each call and replaces the alertDialog reference. It first hides the
     * progress bar, so callers need not reset it. Showing is skipped while the activity is
     * finishing, so nothing is attached to a window that is going away. With finishOnOk set, the
     * OK button also finishes the activity.
     */
    public void showAlert(String alertTitle, String message, Boolean finishOnOk) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            alertDialog = new AlertDialog.Builder(SubscribePage.this).create();
            alertDialog.setTitle(alertTitle);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM", (dialog, which) -> {
                dialog.dismiss();
                if (finishOnOk) {
                    finish();
                }
            });

            if (!isFinishing()) {
                alertDialog.show();
            }
        });

    }

    /**
     * The spinner looked up here belongs to the dialog's own layout, not to the activity's
     * progressBar field. The window animation is set after show, once the dialog has a window.
     */
    private void showLoadingDialog() {
        if (loading_dialog != null) {
            ProgressBar progressBar = loading_dialog.findViewById(R.id.special_progress);
            progressBar.setVisibility(View.VISIBLE);
            loading_dialog.show();

            Window window = loading_dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogAnim);
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loading_dialog != null) {
            // Called from both restore outcomes before the alert appears, so the spinner never
            // sits on top of the alert.
            loading_dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here as well as in onStop closes the alert whichever callback runs first.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the alert whenever the page leaves the screen, for example when a legal page
        // opens over it. A later callback then builds a new one.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
