/*
 * Main page where the user fills three cup-photo slots, either from the gallery or camera or with
 * randomly picked bundled drawables, and then hands the filled slots to SendPage together with the
 * device ID. onCreate binds the views, registers the page as a SharedPreferences listener and
 * starts server calls for registration, paid status, credit and premium content. Those callbacks
 * write their results to SharedPreferences, and the listener then redraws the greeting, premium
 * icon and credit. Once per day of the year a coin dialog appears and sets showPopup, which lets
 * the premium response open SubscribePage for non-premium users. onResume publishes this instance
 * through AppObjects.listener so that onSuccessButtonClick can reset the slots.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each interface has its own role: the preference listener redraws the page, IPickResult receives
 * photo picks for the slot chosen last, and ButtonClickListener clears all slots.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        IPickResult, ButtonClickListener{

    Button credit_button;
    Button send_button;
    RegisterApi apiInterface;
    Button shareButton;
    CircularImageView upload_button1;
    CircularImageView upload_button2;
    CircularImageView upload_button3;
    TextView main_page_text;
    SharedPreferences sharedPref;
    PickSetup setup;
    /**
     * Holds 0 until an upload slot is tapped, then 1, 2 or 3 for the slot that the next pick
     * fills.
     */
    int button = 0;
    /**
     * An empty string marks an unused slot; otherwise it holds a Base64 JPEG from a pick or a
     * drawable name such as "fn0042" from generateRandomImage, and the send button forwards only
     * the non-empty ones.
     */
    String image_one = "";
    String image_two = "";
    String image_three = "";
    /**
     * Shared by the getCredit and getSpecialCount callbacks, so whichever response arrives last
     * overwrites it.
     */
    User body;
    String shareMessage;
    String shareURL;
    /**
     * The credit text last read from preferences; it is empty when none is stored and is passed to
     * ProfilePage.
     */
    String sharedCredit;
    SharedPreferences.Editor editor;
    /**
     * Stays null until the advertising ID thread sets it, so the first getCredit request may send
     * null.
     */
    String ad_Id;
    String android_id;
    ImageView message_button;
    ImageView profile_button;
    int isPaidUser;
    /**
     * Both hold day-of-year numbers; lastTimeStarted is -1 when nothing is stored.
     */
    int lastTimeStarted;
    int today;
    Dialog dialog;
    TextView joinPremiumText;
    /**
     * 1 for a premium user, otherwise 0, refreshed from preferences on every preference change.
     */
    int isPremiumUser;
    ImageView premiumIcon;
    /**
     * Set only when this launch showed the daily coin dialog; getPremiumStatus reads it.
     */
    boolean showPopup = false;
    PremiumObjects premiumObjectsBody;

    /**
     * The PickSetup is built once and reused by all three upload buttons, which each set the
     * system-dialog option on this same object.
     */
    public MainActivity() {
        setup = new PickSetup()
                .setTitle("Kahve fincanınızı nasıl eklemek istersiniz?")
                .setFlip(false)
                .setPickTypes(EPickType.GALLERY, EPickType.CAMERA);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application ID is set before activateApp so that the app activation is logged under
        // this ID.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        AppEventsLogger.activateApp(getApplication());
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_main);
        // This device ID is the user key in every API call and in the extras passed to other
        // pages.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);
        credit_button = findViewById(R.id.credit_button);
        shareButton = findViewById(R.id.promotion_button);
        send_button = findViewById(R.id.send_button);
        upload_button1 = findViewById(R.id.upload_button1);
        upload_button2 = findViewById(R.id.upload_button2);
        upload_button3 = findViewById(R.id.upload_button3);
        main_page_text = findViewById(R.id.textView2);
        profile_button = findViewById(R.id.profile_button);
        message_button = findViewById(R.id.message_history_button);
        premiumIcon = findViewById(R.id.premium_icon);
        joinPremiumText = findViewById(R.id.join_premium_text);
        RelativeLayout for_me_btn = findViewById(R.id.for_me_btn);

        upload_button1.setBorderWidth(0);
        upload_button2.setBorderWidth(0);
        upload_button3.setBorderWidth(0);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The page first shows what is stored; after that a write that changes a stored value,
        // such as the credit saved in getCredit or the premium flag, triggers
        // onSharedPreferenceChanged and refreshes the greeting, premium icon and credit text.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        // The key is null because the method ignores it and rereads every value, which makes this
        // call the initial render.
        onSharedPreferenceChanged(sharedPref, null);
        // One editor is shared by every callback in this class; each apply writes whatever that
        // callback put.
        editor = sharedPref.edit();

        // The result arrives asynchronously and is stored as isPremiumUser, which fires the
        // preference listener.
        checkSubscriptionStatus();

        // When no consent is stored, NO_CONSENT is used and ads start without consent. Values
        // other than the three AppObjects consent values initialize nothing.
        int userConsent = sharedPref.getInt("userConsent", AppObjects.NO_CONSENT);
        checkConsentAndInitAppodeal(userConsent);

        // The first-launch flag is only cleared here and is not read elsewhere in this class.
        boolean first = sharedPref.getBoolean("first", true);
        if (first) {
            editor.putBoolean("first", false);
            editor.apply();
        }

        // This thread only enqueues the four requests; their responses arrive later in their
        // callbacks, in no fixed order.
        new Thread(() -> {
            insertUser();
            getSpecialCount();
            // At this point ad_Id may still be null; the advertising ID thread below calls
            // getCredit again once the ID is known.
            getCredit();
            getPremiumStatus();
        }).start();

        lastTimeStarted = sharedPref.getInt("last_time_started", -1);
        today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        // -1 never equals a day of the year (1 to 366), so the dialog shows on the first launch;
        // for example, a stored 45 and today 46 shows it, while a second launch on day 46 does
        // not.
        if (today != lastTimeStarted){

            showPopup = true;

            dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.custom_dialog);

            Button gift_btn = dialog.findViewById(R.id.gift_btn);
            gift_btn.setOnClickListener(view -> dialog.dismiss());
            // MediaPlayer.create returns null when the player cannot be created, so playing and
            // releasing are both guarded.
            MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.coin);
            if (mp != null){
                mp.start();
            }

            if (dialog != null) {
                dialog.show();
                FlurryAgent.logEvent("Coin Popup Shows");
                Window window = dialog.getWindow();
                if (window != null){
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setWindowAnimations(R.style.DialogAnim);
                }

            }

            // Storing today limits the dialog to once per day of the year.
            editor.putInt("last_time_started", today);
            editor.apply();

            if (mp != null){
                // release only after the coin sound has finished playing
                mp.setOnCompletionListener(MediaPlayer::release);
            }

        }

        credit_button.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, CreditPage.class);
            intent.putExtra("id", android_id);
            startActivity(intent);
        });

        shareButton.setOnClickListener(view -> {
            FlurryAgent.logEvent("Gift Icon Clicked");
            Amplitude.getInstance().logEvent("Gift Icon Clicked");
            showRefCodeDialog();

        });

        for_me_btn.setOnClickListener(view -> {
            generateRandomImage();
            FlurryAgent.logEvent("Instead Of Me");
        });

        joinPremiumText.setOnClickListener(view -> {
            FlurryAgent.logEvent("Subscribe Popup Button");
            Amplitude.getInstance().logEvent("Subscribe Popup Button");
            startActivity(new Intent(MainActivity.this, SubscribePage.class));
        });

        // The advertising ID lookup blocks and may not run on the main thread, so it runs on its
        // own thread.
        new Thread() {
            @Override
            public void run() {

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    ad_Id = adInfo != null ? adInfo.getId() : null;
                    // Runs only after the lookup succeeds; when it throws, credit comes only from
                    // the earlier call.
                    getCredit();
                }
                catch (IOException | GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }
        }.start();

        send_button.setOnClickListener(view -> {
            // At least one slot must be filled; for example, with only slot 2 filled the intent
            // carries just "id" and "image_two".
            if (image_one.equals("") && image_two.equals("") && image_three.equals("")){
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle("FenriNo");
                alertDialog.setMessage("En az 1 fotoğraf yüklemelisin.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM",
                        (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
            else {
                Intent intent = new Intent(MainActivity.this, SendPage.class);
                intent.putExtra("id", android_id);
                if (!image_one.equals("")){
                    intent.putExtra("image_one", image_one);
                }
                if (!image_two.equals("")){
                    intent.putExtra("image_two", image_two);
                }
                if (!image_three.equals("")){
                    intent.putExtra("image_three", image_three);
                }
                startActivity(intent);
            }
        });

        profile_button.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, ProfilePage.class);
            intent.putExtra("id", android_id);
            intent.putExtra("credit", sharedCredit);
            startActivity(intent);
        });

        message_button.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, MessagePage.class));
        });

        // button records the slot that the next onPickResult fills and BitmapToBase64 keeps.
        // Each click also sets the shared setup to use the system dialog.
        upload_button1.setOnClickListener(view -> {
            PickImageDialog.build(setup.setSystemDialog(true)).show(MainActivity.this);
            button = 1;
        });

        upload_button2.setOnClickListener(view -> {
            PickImageDialog.build(setup.setSystemDialog(true)).show(MainActivity.this);
            button = 2;
        });

        upload_button3.setOnClickListener(view -> {
            PickImageDialog.build(setup.setSystemDialog(true)).show(MainActivity.this);
            button = 3;
        });

    }

    @Override
    public void onPickResult(PickResult r) {
        // Errors and null bitmaps are ignored, so the slot keeps its earlier preview and value.
        if (r.getError() == null) {
            if (button == 1) {
                if (r.getBitmap() != null) {
                    // The preview loads from the URI, while the stored value is encoded from the
                    // bitmap.
                    Glide.with(this).load(r.getUri()).into(upload_button1);
                    // Encoding runs off the main thread; the slot string stays unchanged until
                    // onPostExecute.
                    new BitmapToBase64().execute(r);
                    FlurryAgent.logEvent("Photo Choosen");
                    Amplitude.getInstance().logEvent("Photo Choosen");
                }
            } else if (button == 2) {
                if (r.getBitmap() != null) {
                    Glide.with(this).load(r.getUri()).into(upload_button2);
                    new BitmapToBase64().execute(r);
                    FlurryAgent.logEvent("Photo Choosen");
                    Amplitude.getInstance().logEvent("Photo Choosen");
                }
            } else if (button == 3) {
                if (r.getBitmap() != null) {
                    Glide.with(this).load(r.getUri()).into(upload_button3);
                    new BitmapToBase64().execute(r);
                    FlurryAgent.logEvent("Photo Choosen");
                    Amplitude.getInstance().logEvent("Photo Choosen");
                }
            }
        }
    }

    /**
     * Each number from nextInt(100) is padded to four digits, so 7 becomes "fn0007" and the names
     * range from fn0000 to fn0099. getIdentifier returns 0 when no such drawable exists, but the
     * slot still receives the name. The slots therefore hold drawable names instead of Base64
     * images.
     */
    private void generateRandomImage() {

        // fn[4 haneli sayı] formatında harfler küçük olacak
        Random random = new Random();
        int randomNumber1 = random.nextInt(100); // 0 - 99
        int randomNumber2 = random.nextInt(100);
        int randomNumber3 = random.nextInt(100);
        String image1Id = "fn" + String.format("%04d", randomNumber1);
        String image2Id = "fn" + String.format("%04d", randomNumber2);
        String image3Id = "fn" + String.format("%04d", randomNumber3);

        // Görselleri yükle
        int resId1 = getResources().getIdentifier(image1Id, "drawable", getPackageName());
        int resId2 = getResources().getIdentifier(image2Id, "drawable", getPackageName());
        int resId3 = getResources().getIdentifier(image3Id, "drawable", getPackageName());
        Glide.with(this).load(resId1).into(upload_button1);
        Glide.with(this).load(resId2).into(upload_button2);
        Glide.with(this).load(resId3).into(upload_button3);

        image_one = image1Id;
        image_two = image2Id;
        image_three = image3Id;
    }

    /**
     * Resetting the strings to empty makes the send button's check report that no photo is loaded.
     */
    private void clearImages() {
        //after sending clear images
        upload_button1.setImageResource(R.drawable.upload_icon);
        upload_button2.setImageResource(R.drawable.upload_icon);
        upload_button3.setImageResource(R.drawable.upload_icon);
        image_one = "";
        image_two = "";
        image_three = "";
    }


    /**
     * Only the three AppObjects consent values do anything. HAS_CONSENT and NO_CONSENT differ only
     * in the consent flag given to initialize, and both turn off auto-caching for rewarded video
     * and start only interstitial and rewarded video ads.
     */
    private void checkConsentAndInitAppodeal(int userConsent) {
        switch (userConsent){
            // GET_CONSENT shows the consent form and leaves ads uninitialized here.
            case AppObjects.GET_CONSENT: {
                new UserConsent().showConsentForm(this);
                break;
            }

            case AppObjects.HAS_CONSENT: {
                Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
                Appodeal.disableLocationPermissionCheck();
                Appodeal.initialize(this, getString(R.string.appodeal_app_id), Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, true);
                break;
            }

            case AppObjects.NO_CONSENT: {
                Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
                Appodeal.disableLocationPermissionCheck();
                Appodeal.initialize(this, getString(R.string.appodeal_app_id), Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO, false);
                break;
            }
        }
    }

    /**
     * Sends both IDs and stores the returned credit string; a response with no body, for example
     * an error status, changes nothing.
     */
    private void getCredit(){
        apiInterface.getCreditMainPage(android_id, ad_Id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                body = response.body();

                if (body != null){

                    String credit = body.getCredit();
                    // Saving a changed credit triggers onSharedPreferenceChanged, which puts the
                    // value on credit_button.
                    editor.putString("credit", credit);
                    editor.apply();

                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

                Log.i("error GET CREDIT", " : " + t);

            }
        });
    }

    /**
     * Any active entitlement stores 1 and none stores 0; on error the stored value is kept.
     */
    private void checkSubscriptionStatus() {

        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                if (!purchaserInfo.getEntitlements().getActive().isEmpty()) {
                    FlurryAgent.logEvent("Fetch receipt success");
                    Amplitude.getInstance().logEvent("Fetch receipt success");
                    editor.putInt("isPremiumUser", 1);
                }
                else {
                    editor.putInt("isPremiumUser", 0);
                }
                editor.apply();
            }

            @Override
            public void onError(PurchasesError purchasesError) {

            }

        });
    }

    /**
     * p12 equal to 1 shows the share button. A non-premium user gets the join text set to the
     * server's premiumText, and after a daily popup in this launch SubscribePage also opens.
     */
    private void getPremiumStatus() {
        apiInterface.getPremiumContent(android_id, "android").enqueue(new Callback<PremiumObjects>() {
            @Override
            public void onResponse(Call<PremiumObjects> call, Response<PremiumObjects> response) {
                premiumObjectsBody = response.body();
                if (premiumObjectsBody != null) {
                    if (premiumObjectsBody.getP12() == 1){
                        runOnUiThread(() -> shareButton.setVisibility(View.VISIBLE));
                    }
                    // isPremiumUser is the stored flag read in onSharedPreferenceChanged, which
                    // also runs when the page opens.
                    if (isPremiumUser == 0){
                        runOnUiThread(() -> {
                            joinPremiumText.setVisibility(View.VISIBLE);
                            joinPremiumText.setText(premiumObjectsBody.getPremiumText());
                        });
                        if (showPopup){
                            Intent intent = new Intent(MainActivity.this, SubscribePage.class);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PremiumObjects> call, Throwable t) {
                Log.i("error getPremium", " : " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Retrofit calls onResponse for HTTP error statuses too, so "Register" is logged on any
     * response that arrives, whatever its status.
     */
    private void insertUser(){
        apiInterface.createUser(android_id).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                FlurryAgent.logEvent("Register");
                Amplitude.getInstance().logEvent("Register");
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Encodes one picked bitmap to Base64 and stores it in the slot that was active when the task
     * was constructed in onPickResult.
     */
    public class BitmapToBase64 extends AsyncTask<PickResult, Void, String> {
        // The slot of the pick being encoded, kept in case another slot is tapped meanwhile.
        private final int slot = button;

        @Override
        protected String doInBackground(PickResult... pickResults) {
            Bitmap bitmap = pickResults[0].getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compression uses JPEG quality 35 of 100; Base64.DEFAULT inserts line breaks into the
            // encoded text.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 35, baos);

            byte[] imageBytes = baos.toByteArray();

            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }

        @Override
        protected void onPostExecute(String encodedImage) {
            super.onPostExecute(encodedImage);
            // onPostExecute runs on the main thread, so this write does not overlap other
            // main-thread changes to the slot fields; a slot value outside 1 to 3 stores nothing.
            if (slot == 1){
                image_one = encodedImage;
            }
            else if (slot == 2){
                image_two = encodedImage;
            }
            else if (slot == 3){
                image_three = encodedImage;
            }
        }
    }

    /**
     * Maps ispaid "" to 0 and "1" to 1 and stores it under "ispaiduser"; any other value or null
     * leaves the stored flag unchanged.
     */
    private void getSpecialCount(){
        apiInterface.getSpecialCount(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                body = response.body();
                if (body != null){
                    String ispaid = body.getIspaid();

                    if (ispaid != null){
                        if (ispaid.equals("")){
                            isPaidUser = 0;
                            editor.putInt("ispaiduser", isPaidUser);
                            editor.apply();
                        }
                        else if (ispaid.equals("1")){
                            isPaidUser = 1;
                            editor.putInt("ispaiduser", isPaidUser);
                            editor.apply();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error getSpecial", " : " + t);
            }
        });
    }

    /**
     * Fills shareMessage and shareURL asynchronously; a missing body leaves their earlier values.
     */
    private void getRefCode(){

         apiInterface.getRefCode(android_id).enqueue(new Callback<User>() {
             @Override
             public void onResponse(Call<User> call, Response<User> response) {
                 User body = response.body();
                 if (body != null){
                     shareMessage = body.getMessage();
                     shareURL = body.getUrl();
                 }
             }

             @Override
             public void onFailure(Call<User> call, Throwable t) {
                 Log.i("error", " : " + t);
             }
         });

    }

    /**
     * The fetch starts and the dialog shows at once without waiting for it.
     */
    private void showRefCodeDialog(){
        getRefCode();
        Dialog refCodeDialog = new Dialog(MainActivity.this);
        refCodeDialog.setContentView(R.layout.ref_code_dialog);
        // Touches outside the dialog do not close it; only the close button does.
        refCodeDialog.setCanceledOnTouchOutside(false);

        // This local shareButton shadows the field of the same name and refers to the button
        // inside the dialog.
        Button shareButton = refCodeDialog.findViewById(R.id.share_button);
        Button closeDialogButton = refCodeDialog.findViewById(R.id.close_refcode_dialog);
        shareButton.setOnClickListener(view -> {
            FlurryAgent.logEvent("Share Button Clicked");
            Amplitude.getInstance().logEvent("Share Button Clicked");
            // The share text is built at click time from whatever the two fields hold then.
            String shareBody = shareMessage + "\n" + shareURL;
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, null));
        });

        closeDialogButton.setOnClickListener(view -> refCodeDialog.dismiss());

        refCodeDialog.show();
        Window window = refCodeDialog.getWindow();
        if (window != null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String username = sharedPref.getString("username", "");
        isPremiumUser = sharedPref.getInt("isPremiumUser", 0);
        runOnUiThread(() -> {
            if (username.equals("")){
                main_page_text.setText("Hoşgeldin" + username +
                        ", yorumunu almak için hemen fincan fotoğraflarını yükle");
            }
            else {
                main_page_text.setText("Sevgili " + username +
                        ", yorumunu almak için hemen fincan fotoğraflarını yükle");
            }
            // A premium value of 1 shows the icon and hides the join text; 0 hides only the icon,
            // and the join text is left for getPremiumStatus to show.
            if (isPremiumUser == 1) {
                premiumIcon.setVisibility(View.VISIBLE);
                joinPremiumText.setVisibility(View.GONE);
            }
            else {
                premiumIcon.setVisibility(View.GONE);
            }
        });

        // An empty string stands for no stored credit, and both the button text and the
        // ProfilePage extra use it as is.
        sharedCredit = sharedPref.getString("credit", "");
        credit_button.setText(sharedCredit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the instance that resumed last receives onSuccessButtonClick.
        AppObjects.listener = this;
        FlurryAgent.logEvent("Home Page");
        Amplitude.getInstance().logEvent("Home Page");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccessButtonClick() {
        // Resets every slot to the upload icon and empty value.
        clearImages();
    }
}
