/*
 * Shows one fortune reply, fetched by order id and device id, and lets the user rate it, delete it
 * or start a follow-up question. onCreate reads the order id and flags from the launch extras and
 * the premium and consent values from the default shared preferences. It then either initialises
 * the ad SDK (notification launch) or tries an interstitial, and enqueues the details request
 * while a spinner runs. When a non-empty reply arrives, the text, rating and follow-up layouts are
 * shown and an interstitial-loaded callback is registered that calls showAds again. The shared
 * AppObjects flags isAdsViewed and isFortuneRead are written here and also read elsewhere.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.flurry.android.FlurryAgent;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The page registers itself as a preference listener, so the credit label follows changes to the
 * stored "credit" value while the page is open.
 */
public class MessageDetailsPage extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
   /**
    * Taken once in onCreate; the rating handler writes "showRating" through it, and MessagePage
    * reads that key on resume.
    */
   SharedPreferences.Editor editor;
   SharedPreferences sharedPref;
   RelativeLayout back_btn,rating_layout,special_layout_from_details;
   ScrollView scrollView;
   ImageButton image_back_btn;
   Button credit_button,delete_fortune,sendRating,send_special_from_details;
   TextView fortune_order_id, fortune_details,ratingtext,sendFortuneAgainText;
   EditText rating_comment;
   RatingBar ratingBar;
   CircularProgressIndicator loadingAnim;
   RegisterApi apiInterface;
   /**
    * orderid comes from the "ORDERID" extra and stays null when the activity starts without
    * extras; it is passed as is to the details, delete and comment requests and to AskQuestion.
    */
   String android_id,orderid,comment;
   /**
    * Values read from preferences as 0/1 ints; isPremiumUser 1 both shows the premium icon and
    * blocks interstitials in showAds. rating and comment hold the last submitted values.
    */
   int isPremiumUser,isPaidUser,userConsent,rating;
   /**
    * Comes from the launch extra, not from the server reply; 1 blocks ads, keeps the typed rating
    * comment and changes the follow-up prompt.
    */
   int isQuestion = 0;
   /**
    * Set only when the launch intent carries the flag, as the notification handler's does; it
    * decides whether the ad SDK is initialised here and whether back brings MainActivity forward.
    */
   boolean openedFromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details_page);
        FlurryAgent.logEvent("Fal Detail Page");
        Amplitude.getInstance().logEvent("Fal Detail Page");

        //get device id
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();

        Bundle extras = getIntent().getExtras();
        // Without extras, orderid stays null and isQuestion and openedFromNotification keep their
        // defaults of 0 and false.
        if(extras != null)
        {
            orderid = extras.getString("ORDERID");
            isQuestion = extras.getInt("isQuestion");
            openedFromNotification = extras.getBoolean("openedFromNotification");
        }

        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);

        fortune_order_id = findViewById(R.id.details_order_id);
        fortune_details = findViewById(R.id.fortune_details);
        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);
        credit_button = findViewById(R.id.credit_button);
        delete_fortune = findViewById(R.id.delete_btn);
        loadingAnim = findViewById(R.id.loadingAnim);
        rating_layout = findViewById(R.id.rating_layout);
        ratingBar = findViewById(R.id.rating);
        sendRating = findViewById(R.id.send_rating);
        rating_comment = findViewById(R.id.rating_comment);
        ratingtext = findViewById(R.id.comment_text);
        special_layout_from_details = findViewById(R.id.special_layout_from_details);
        send_special_from_details = findViewById(R.id.send_special_from_details);
        sendFortuneAgainText = findViewById(R.id.gift_text);
        scrollView = findViewById(R.id.scrollview);
        ImageView premiumicon = findViewById(R.id.premium_icon);

        fortune_order_id.setText(orderid);

        if (sharedPref != null) {
            isPaidUser = sharedPref.getInt("ispaiduser",0);
            isPremiumUser = sharedPref.getInt("isPremiumUser",0);
            // NO_CONSENT is the default when no consent was stored; checkConsentAndInitAppodeal
            // treats it the same as GET_CONSENT.
            userConsent = sharedPref.getInt("userConsent",AppObjects.NO_CONSENT);
            // An empty stored credit is written to the button here, while
            // onSharedPreferenceChanged skips empty values.
            String credit = sharedPref.getString("credit","");
            credit_button.setText(credit);

            if (isPremiumUser == 1){
                premiumicon.setVisibility(View.VISIBLE);
            }
        }

        // A notification launch only initialises the ad SDK with the stored consent and shows
        // nothing yet; a normal launch tries an interstitial at once, subject to the guards in
        // showAds.
        if (openedFromNotification){
            checkConsentAndInitAppodeal(userConsent);
        } else {
            showAds();
        }

        // The request is asynchronous. The spinner started below stays visible until a non-empty
        // reply arrives or the request fails.
        getFortuneDetails(orderid);

        // Marks that a fortune was opened; MessagePage requires this flag together with
        // "showRating" before it launches the in-app review.
        AppObjects.isFortuneRead = true;

        // Retrofit delivers callbacks on the main thread, which is busy running onCreate, so
        // stopAnim cannot run before this line even though the request was enqueued first.
        startAnim();

        // The header button and the image button behave differently: only the header button brings
        // MainActivity forward after a notification launch.
        back_btn.setOnClickListener(this.backButtonListener);
        image_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        delete_fortune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ask alert
                AlertDialog alertDialog = new AlertDialog.Builder(MessageDetailsPage.this).create();
                alertDialog.setTitle("FenriNo");
                alertDialog.setMessage("Falı silmek istediğinizden emin misiniz?");


                // The positive button enqueues the delete and closes the page after 500 ms without
                // waiting for the server's answer; a failed delete is only logged.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "EVET",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFortune();
                        // The pause runs on a new thread so the dialog callback returns at once;
                        // finish is then called from that worker thread.
                        new Thread(){
                            public void run(){
                                try {
                                    sleep(500);
                                    finish();
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "VAZGEÇ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        // Wires the rating submit button; until a reply arrives the rating layout stays hidden, so
        // it cannot be pressed before the fortune loads.
        addListenerOnButton();

        send_special_from_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Special Fal Submit Start - D");
                Amplitude.getInstance().logEvent("Special Fal Submit Start - D");
                Intent intent = new Intent(MessageDetailsPage.this, AskQuestion.class);
                // The current order id is passed as "fortuneid" so the question screen refers to
                // this fortune.
                intent.putExtra("fortuneid",orderid);
                startActivity(intent);
            }
        });

        Log.d(  "Premium"," isPremiumUser 1 - " + isPremiumUser);

    }

    /**
     * Only the first element of the reply is used. A null or empty body is ignored, leaving the
     * spinner running and the rating and follow-up layouts hidden. A failed request stops the
     * spinner and says so.
     */
    private void getFortuneDetails(String orderId){
        apiInterface.getFortunesDetails(orderId,android_id).enqueue(new Callback<List<Fortunes>>(){

            @Override
            public void onResponse(Call<List<Fortunes>> call, Response<List<Fortunes>> response) {
                List<Fortunes> list = response.body();
                if(list != null && !list.isEmpty()){
                    stopAnim();
                    scrollView.scrollTo(0,0);
                    // The server's isQuestion read just below is only logged; the prompt branch
                    // further down uses the launch-time field.
                    String fortune = list.get(0).getReply();
                    int isQuestion = list.get(0).getIsQuestion();
                    int fortuneRating = list.get(0).getRating();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-zero stored rating means the fortune was already rated: the
                            // bar shows that value read-only and the send button and comment box
                            // are hidden, the same state a fresh submit leaves.
                            if (fortuneRating != 0){
                                ratingBar.setRating(fortuneRating);
                                ratingBar.setIsIndicator(true);
                                sendRating.setVisibility(View.GONE);
                                rating_comment.setVisibility(View.GONE);
                                ratingtext.setText(R.string.rating_text);
                            }
                            fortune_details.setText(fortune);
                            special_layout_from_details.setVisibility(View.VISIBLE);
                            rating_layout.setVisibility(View.VISIBLE);
                        }
                    });
                    Log.d("isQuestion"," : " + isQuestion + " -- "+ MessageDetailsPage.this.isQuestion);
                    // Runs directly rather than inside runOnUiThread, which works because this
                    // callback already runs on the main thread.
                    if (MessageDetailsPage.this.isQuestion == 1){
                        sendFortuneAgainText.setText("Cevabını merak ettiğin soruların varsa, buradan iletebilirsin.");
                    }

                    // Registered only after a successful load, so an interstitial that finishes
                    // loading later is shown then, still subject to the checks in showAds.
                    callAppodealCallback();
                }
            }

            @Override
            public void onFailure(Call<List<Fortunes>> call, Throwable error) {
                Log.i("error"," : "+error);
                stopAnim();
                alert("Bir hata oluştu. Lütfen tekrar deneyin.");
            }
        });
    }

    /**
     * The reply body is ignored and a failure is only logged; the caller closes the page
     * regardless of the result.
     */
    private void deleteFortune(){
        apiInterface.deleteFortune(android_id,orderid).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

            }

            @Override
            public void onFailure(Call<User> call, Throwable error) {
                Log.i("error GET CREDIT"," : "+error);
            }
        });
    }

    /**
     * The UI is switched to the rated state before this request answers, and a failure is only
     * logged, so the screen can show a rating the server never stored.
     */
    private void addComment(String orderId, int rating,String comment){
        apiInterface.addComment(orderId,rating, comment).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

            }

            @Override
            public void onFailure(Call<User> call, Throwable error) {
                Log.i("error GET CREDIT"," : "+error);
            }
        });
    }

    //Appodeal callback
    private void callAppodealCallback(){
        // Of the callbacks, only onInterstitialLoaded acts; every other event is ignored.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                showAds();
            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialShown() {

            }
        });
    }


    private void showAds(){
        // At most one interstitial is requested while AppObjects.isAdsViewed stays false, never
        // for premium users or question fortunes; the flag is set right after show is called,
        // whatever show returns.
        if (!AppObjects.isAdsViewed && isPremiumUser == 0 && isQuestion == 0) {
            Appodeal.show(MessageDetailsPage.this, Appodeal.INTERSTITIAL);
            AppObjects.isAdsViewed = true;
        }
    }

    /**
     * HAS_CONSENT initialises with the consent argument true; GET_CONSENT and NO_CONSENT
     * initialise with false. Any other value skips initialisation.
     */
    private void checkConsentAndInitAppodeal(int userConsent){
        switch (userConsent){
            case AppObjects.HAS_CONSENT:
                // Both branches disable rewarded-video auto-caching and the location permission
                // check first; they differ only in the consent argument passed to initialize.
                Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
                Appodeal.disableLocationPermissionCheck();
                Appodeal.initialize(this, getString(R.string.appodeal_app_id),Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO,true);
                break;
            case AppObjects.GET_CONSENT:
            case AppObjects.NO_CONSENT:
                Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
                Appodeal.disableLocationPermissionCheck();
                Appodeal.initialize(this, getString(R.string.appodeal_app_id),Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO,false);
                break;
        }
    }

    /**
     * After a notification launch, MainActivity is brought to the front of the task (or started)
     * before this page finishes; otherwise back just finishes the page.
     */
    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (openedFromNotification){
                Intent intent = new Intent(MessageDetailsPage.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            finish();
        }
    };

    public void addListenerOnButton() {

        sendRating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The float star value is rounded to an int, for example 4.5 becomes 5 and 0.4
                // becomes 0, which is then rejected below.
                rating = Math.round(ratingBar.getRating());
                comment = rating_comment.getText().toString();

                if (rating != 0){

                    // For a plain fortune the typed text is dropped and an empty comment is sent;
                    // only question fortunes send what the user wrote.
                    if (isQuestion == 0){
                        comment = "";
                    }

                    addComment(orderid,rating, comment);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ratingBar.setRating(rating);
                            ratingBar.setIsIndicator(true);
                            sendRating.setVisibility(View.GONE);
                            rating_comment.setVisibility(View.GONE);
                            ratingtext.setText(R.string.rating_text);
                        }
                    });

                    // Only a rounded rating of 5 sets "showRating" to true; any lower rating
                    // writes false and clears an earlier true.
                    editor.putBoolean("showRating", rating > 4);
                    editor.apply();

                } else {
                    alert("En az 1 puan vermelisiniz. Lütfen tekrar deneyin :)");
                }
            }

        });

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key, but only a non-empty credit value replaces the label, so a
        // removed credit leaves the old text.
        String credit = sharedPref.getString("credit","");
        if (!credit.equals("")) {
            credit_button.setText(credit);
        }
    }

    /**
     * Single-button message dialog used for load failures and the zero-star warning.
     */
    public void alert(String message) {

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM",

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        // A failed load can answer after the page was left; a finishing page shows no dialog.
        if (!isFinishing()) {
            alert.show();
        }

    }


    /**
     * The spinner is shown once in onCreate and hidden by stopAnim from the details callbacks.
     */
    void startAnim(){
        loadingAnim.setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        loadingAnim.setVisibility(View.GONE);
    }
}
