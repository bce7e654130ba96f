/*
 * Collects a user's name, surname, gender, relationship status and birth date, prefilled from the
 * server profile. The user then submits either a special request, handed to AskQuestion with a
 * discount flag, or a credit-based request sent straight to the API. The send button opens a
 * full-screen popup whose two actions validate the same form. The credit action spends an existing
 * credit or, at zero credits, buys the first package of the "credits" offering through Purchases
 * and submits from the purchase callback. Shared preferences carry the credit balance, the
 * discount deadline and the premium flag, and a preference listener keeps the credit button's text
 * in step with the stored balance.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.android.billingclient.api.Purchase;
import com.facebook.CallbackManager;
import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPage extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, SharedPreferences.OnSharedPreferenceChangeListener, ButtonClickListener {
    /**
     * Retrofit service built in onCreate; every server call below (profile, credits, fortune,
     * credit purchase) goes through it, so onCreate must run first.
     */
    RegisterApi apiInterface;
    /**
     * Holds whichever response body arrived last; both the getProfile and getCredit callbacks
     * write it, so its contents depend on callback order.
     */
    User body;
    TextView dateTextView;
    EditText surname_field;
    EditText firstname_field;
    Dialog dialog;
    Button send_fortune;
    Button credit_button;
    Dialog loading_dialog;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    RelativeLayout back_btn;
    ImageButton image_back_btn;
    Spinner spinner_gender;
    Spinner spinner_relation;
    ArrayAdapter<String> gender_adapter;
    ArrayAdapter<String> relation_adapter;
    /**
     * android_id identifies the user in every API call and comes from the "id" extra. image1 to
     * image3 also come from extras and are only forwarded to AskQuestion. The free_ fields
     * snapshot the form when the credit action is tapped, so the purchase callback, which fires
     * later, submits the same values.
     */
    String android_id, credit, image1, image2, image3, free_gender, free_relation, free_date, free_firstname, free_surname;
    String sharedCredit;
    /**
     * Index 0 of each array is a hint row: the adapters disable it and the validation rejects it,
     * so a real choice must be at index 1 or higher.
     */
    String[] gender = {"CİNSİYET", "Kadın", "Erkek"};
    String[] relation = {"İLİŞKİ DURUMU", "İlişkisi Yok", "Evli", "İlişkisi Var", "Platonik", "Karmaşık", "Flört", "Yeni Ayrılmış", "Nişanlı", "Boşanmış"};
    SimpleDateFormat simpleDateFormat;
    int isSetDiscount;
    /**
     * current is taken once in onCreate, so the discount check in ShowDialog compares stopTime
     * against the moment the page opened, not the moment of the tap.
     */
    Long current;
    /**
     * Deadline of the discount window in epoch milliseconds; it is saved in onPause so it persists
     * across visits.
     */
    Long stopTime;
    int isNewDiscount;
    int isPaidUser;
    int cr;
    /**
     * Credit balance as an int, parsed once in onCreate from the stored string; it decides which
     * branch the credit action takes, using the balance stored when the page opened.
     */
    int credit_int;
    CallbackManager callbackManager;
    String BillingProductId;
    String BillingPurchaseToken;
    /**
     * Packages of the "credits" offering, filled asynchronously at the end of onCreate; purchase
     * checks for null because the list stays null until that call succeeds.
     */
    private List<com.revenuecat.purchases.Package> availablePackages;
    /**
     * Set to true once the zero-credit path starts a purchase.
     */
    public boolean one = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_page);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            android_id = extras.getString("id");
            image1 = extras.getString("image_one");
            image2 = extras.getString("image_two");
            image3 = extras.getString("image_three");
        }
        FlurryAgent.logEvent("Fal Submit Page");
        Amplitude.getInstance().logEvent("Fal Submit Page");
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);

        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);

        send_fortune = findViewById(R.id.send_fortune);
        firstname_field = findViewById(R.id.firstname_field);
        surname_field = findViewById(R.id.surname_field);
        credit_button = findViewById(R.id.credit_button);
        ImageView premium_icon = findViewById(R.id.premium_icon);

        // Built up front and reused. showLoadingDialog shows it, the purchase callbacks change its
        // text or dismiss it, and onDestroy dismisses it so its window does not outlive the
        // activity.
        loading_dialog = new Dialog(this, R.style.loadingDialog);
        loading_dialog.setContentView(R.layout.custom_loading_dialog);
        loading_dialog.setCanceledOnTouchOutside(false);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering here means getCredit's write of "credit" triggers onSharedPreferenceChanged,
        // which refreshes the credit button text.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();

        back_btn.setOnClickListener(v -> finish());
        image_back_btn.setOnClickListener(v -> finish());

        spinner_gender = findViewById(R.id.gender_field);
        spinner_relation = findViewById(R.id.relation_field);
        dateTextView = findViewById(R.id.dateTextView);
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // Both calls are asynchronous, and their callbacks touch the adapters and spinners
        // assigned later in onCreate. This works because Retrofit delivers the responses on the
        // main thread, which cannot happen until onCreate has returned.
        getProfile();
        getCredit();

        current = System.currentTimeMillis();
        if (sharedPref != null){
            // With no stored deadline, the window ends 1,200,000 ms (20 minutes) after this visit,
            // and onPause saves it. Opening at time T and returning at T plus 10 minutes still
            // yields a discount; returning at T plus 25 minutes does not.
            stopTime = sharedPref.getLong("stopTime", current + 1200000);
            isNewDiscount = sharedPref.getInt("isNewDiscount", 1);
            sharedCredit = sharedPref.getString("credit", "");
            isPaidUser = sharedPref.getInt("ispaiduser", 0);
            // Shows the last stored balance immediately; the text updates again when getCredit
            // stores a fresh value.
            credit_button.setText(sharedCredit);
            if (sharedPref.getInt("isPremiumUser", 0) == 1) {
                premium_icon.setVisibility(View.VISIBLE);
            }
        }

        firstname_field.setOnClickListener(v -> firstname_field.setCursorVisible(true));

        surname_field.setOnClickListener(v -> surname_field.setCursorVisible(true));

        // Opening the picker hides both text cursors, so no field looks focused while the dialog
        // is up.
        dateTextView.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            showDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), R.style.DatePickerSpinner);
            firstname_field.setCursorVisible(false);
            surname_field.setCursorVisible(false);
        });

        // Returning false from isEnabled for position 0 keeps the hint row from being picked in
        // the drop-down. getDropDownView paints that row gray and real choices black, with 30 px
        // of padding on each side.
        gender_adapter = new ArrayAdapter<String>(SendPage.this, R.layout.spinner_item, gender) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                mTextView.setPadding(30,30,30,30);
                firstname_field.setCursorVisible(false);
                surname_field.setCursorVisible(false);
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };

        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                // The collapsed spinner's shown view is child 0. Once a real entry (position above
                // 0) is chosen, it is recolored black; the hint at position 0 is left as the
                // layout draws it.
                if(position > 0 && parentView.getChildAt(0) != null){
                    ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner_gender.setAdapter(gender_adapter);

        // Same hint-row handling as the gender adapter, applied to the relationship list.
        relation_adapter = new ArrayAdapter<String>(SendPage.this, R.layout.spinner_item, relation) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                mTextView.setPadding(30,30,30,30);
                firstname_field.setCursorVisible(false);
                surname_field.setCursorVisible(false);
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };

        spinner_relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                if(position > 0 && parentView.getChildAt(0) != null){
                    ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spinner_relation.setAdapter(relation_adapter);

        // An empty stored balance counts as zero credits, which routes the credit action to the
        // purchase path.
        if (!sharedCredit.equals("")) credit_int = Integer.parseInt(sharedCredit); else credit_int = 0;

        // getCredit's failure handler can later replace this listener with a maintenance alert.
        this.send_fortune.setOnClickListener(view -> {
            ShowDialog();
            FlurryAgent.logEvent("Fal Submit Start");
            Amplitude.getInstance().logEvent("Fal Submit Start");
        });
        // Fetched once per onCreate. If the "credits" offering is missing or the call fails,
        // availablePackages stays null and purchase shows an error alert instead of buying.
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                if (offerings.get("credits") != null)
                    availablePackages = offerings.get("credits").getAvailablePackages();
            }
            @Override
            public void onError(@NonNull PurchasesError error) {
            }
        });
    }

    /**
     * The date picker reports a zero-based month, which GregorianCalendar also expects. So
     * monthOfYear 4 with dayOfMonth 9 is shown as "09-05-" followed by the year, per the
     * dd-MM-yyyy pattern built in onCreate.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar chosenDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        dateTextView.setText(simpleDateFormat.format(chosenDate.getTime()));
        dateTextView.setTextColor(Color.BLACK);
    }

    /**
     * The caller passes today's date, and maxDate subtracts 14 from the year only. The latest
     * selectable birth date is therefore the same day and month fourteen years back. The default
     * and minimum come from the fixed arguments, with month 0 being January.
     */
    void showDate(int year, int monthOfYear, int dayOfMonth, int spinnerTheme) {
        new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(spinnerTheme)
                .defaultDate(1990, 0, 1)
                .minDate(1930, 0, 1)
                .maxDate(year -14 , monthOfYear, dayOfMonth)
                .build()
                .show();
    }

    /**
     * Builds a fresh full-screen popup on each tap. Its two buttons read the form independently
     * and both dismiss the popup before validating, so a failed check shows an alert with the
     * popup already closed.
     */
    public void ShowDialog() {
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.special_popup);
        Button popup_special = dialog.findViewById(R.id.popup_special_button);

        popup_special.setOnClickListener(v1 -> {
            String firstname = firstname_field.getText().toString();
            String surname = surname_field.getText().toString();

            String gender = spinner_gender.getSelectedItem().toString();
            String relation = spinner_relation.getSelectedItem().toString();
            String date = dateTextView.getText().toString();

            dialog.dismiss();

            Log.i("bilgiler özel", " : " + gender + " : " + relation);
            // Both names must be non-blank after trimming, both spinners must be off their hint
            // rows, and the date text must be non-empty; only then does the request go on to
            // AskQuestion.
            if (firstname_field.getText().toString().trim().length() != 0 && surname_field.getText().toString().trim().length() != 0 && !gender.equals("") && !gender.equals("CİNSİYET") && !relation.equals("") && !relation.equals("İLİŞKİ DURUMU") && !date.equals("")) {
                FlurryAgent.logEvent("Special Fal Submit Start");
                Amplitude.getInstance().logEvent("Special Fal Submit Start");

                Intent intent = new Intent(this, AskQuestion.class);

                // The discount flag is 1 while the page-open time is still before the saved
                // deadline, otherwise 0. AskQuestion receives it together with the form values and
                // the three image extras.
                if (current < stopTime) {
                    isSetDiscount = 1;
                    intent.putExtra("isSetDiscount", 1);
                } else {
                    isSetDiscount = 0;
                    intent.putExtra("isSetDiscount", 0);
                }

                intent.putExtra("firstname", firstname);
                intent.putExtra("surname", surname);
                intent.putExtra("gender", gender);
                intent.putExtra("relation", relation);
                intent.putExtra("date", date);
                intent.putExtra("image_one", image1);
                intent.putExtra("image_two", image2);
                intent.putExtra("image_three", image3);

                startActivity(intent);
            } else {
                showAlertDialog("Bilgiler Eksik", "Devam edebilmek için tüm alanları doldurmalısın");
            }
        });

        TextView popup_free = dialog.findViewById(R.id.popup_send_fortune);

        // Credit path: with a positive balance the request is submitted directly and SuccessPage
        // opens. At zero or below, a purchase starts and the request is submitted only after the
        // purchase completes.
        popup_free.setOnClickListener(v -> {
            free_gender = spinner_gender.getSelectedItem().toString();
            free_relation = spinner_relation.getSelectedItem().toString();
            free_date = dateTextView.getText().toString();
            dialog.dismiss();

            if (credit_int > 0) {
                Log.i("bilgiler", " : " + free_gender + " : " + free_relation);
                if (firstname_field.getText().toString().trim().length() != 0 && surname_field.getText().toString().trim().length() != 0 && !free_gender.equals("") && !free_gender.equals("CİNSİYET") && !free_relation.equals("") && !free_relation.equals("İLİŞKİ DURUMU") && !free_date.equals("")) {
                    free_firstname = firstname_field.getText().toString();
                    free_surname = surname_field.getText().toString();

                    // sendFortune does not block, so SuccessPage opens and this page finishes
                    // without waiting for the server's answer.
                    sendFortune(free_firstname, free_surname, free_gender, free_relation, free_date);
                    // The OneSignal tags get the same gender, birth date and relationship values
                    // that were submitted.
                    OneSignal.sendTag("gender", free_gender);
                    OneSignal.sendTag("dateofbirth", free_date);
                    OneSignal.sendTag("relationship", free_relation);

                    Intent intent = new Intent(this, SuccessPage.class);
                    intent.putExtra("id", android_id);
                    intent.putExtra("username", free_firstname);

                    startActivity(intent);
                    finish();
                } else {
                    showAlertDialog("Bilgiler Eksik", "Doğru bir yorum için tüm alanları doldurmalısın!");
                }
            } else {
                Log.i("Satın alma başladı", credit_int+"");
                // Same validation as the positive-balance branch. The free_ fields are then
                // refreshed from the form, so the purchase callback, which reads them later, sends
                // what was on screen at the tap.
                if (firstname_field.getText().toString().trim().length() != 0 && surname_field.getText().toString().trim().length() != 0 && !free_gender.equals("") && !free_gender.equals("CİNSİYET") && !free_relation.equals("") && !free_relation.equals("İLİŞKİ DURUMU") && !free_date.equals("")) {

                    free_gender = spinner_gender.getSelectedItem().toString();
                    free_relation = spinner_relation.getSelectedItem().toString();
                    free_date = dateTextView.getText().toString();
                    free_firstname = firstname_field.getText().toString();
                    free_surname = surname_field.getText().toString();

                    // Index 0 is the first package of the "credits" offering. The loading dialog
                    // is shown after the purchase call starts and is dismissed here only if the
                    // purchase reports an error.
                    purchase(0);
                    showLoadingDialog();
                    one = true;
                } else {
                    showAlertDialog("Bilgiler Eksik", "Doğru bir yorum için tüm alanları doldurmalısın!");
                }
            }
        });
        if (dialog != null) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogAnim);
            }
        }
    }

    /**
     * Posts the form to the server with the device id. The response body is ignored and a failure
     * is only logged, so callers proceed regardless of the outcome.
     */
    private void sendFortune(String free_firstname, String free_surname, String free_gender, String free_relation, String free_date) {
        apiInterface.sendFortune(free_firstname, free_surname, free_gender,  free_relation, free_date, android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error", " : " + t);
            }
        });

    }

    /**
     * Fills the form from the server profile only when none of the five fields equals the empty
     * string; a null field is not excluded by this check, since "".equals(null) is false. Spinner
     * positions come from getPosition on the adapters, which returns -1 for a value not in the
     * list. When the form is filled, the profile plus the stored "expireDate" (default "0") also
     * go to Amplitude as user properties.
     */
    private void getProfile() {
        apiInterface.getProfile(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                body = response.body();
                Identify identify;
                if (body != null){
                    String userSurname, userName, userGender, userBirth, userRelation, expireDate;
                    userName = body.getName();
                    userSurname = body.getSurname();
                    userGender = body.getGender();
                    userRelation = body.getRelationship();
                    userBirth = body.getDateofbirth();
                    if (!"".equals(userName) && !"".equals(userSurname) && !"".equals(userGender) && !"".equals(userRelation) && !"".equals(userBirth)){
                        expireDate = sharedPref.getString("expireDate", "0");
                        int genderPosition = gender_adapter.getPosition(userGender);
                        int relationPosition = relation_adapter.getPosition(userRelation);
                        firstname_field.setText(userName);
                        surname_field.setText(userSurname);
                        spinner_gender.setSelection(genderPosition);
                        spinner_relation.setSelection(relationPosition);
                        dateTextView.setText(userBirth);
                        dateTextView.setTextColor(Color.BLACK);

                        identify = new Identify()
                                .set("Name", userName)
                                .set("Surname", userSurname)
                                .set("Gender", userGender)
                                .set("Relationship", userRelation)
                                .set("Birth Date", userBirth)
                                .set("Expire Date", expireDate);
                        Amplitude.getInstance().identify(identify);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error", " : " + t);
            }
        });
    }

    /**
     * Fetches the balance and writes it to the "credit" preference. That write fires
     * onSharedPreferenceChanged, which updates the button text.
     */
    public void getCredit() {
        apiInterface.getCredits(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                body = response.body();
                if (body != null){
                    credit = body.getCredit();
                    editor.putString("credit", credit);
                    editor.apply();
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error", " : " + t);
                // On failure, the send button's handler is swapped for a maintenance alert, so
                // later taps in this activity instance no longer open the popup.
                send_fortune.setOnClickListener(view -> showAlertDialog("FenriNo", "Sizlere daha iyi bir hizmet sunabilmek için küçük bir bakım arasındayız. Lütfen 15 dakika sonra tekrar deneyin :)"));
            }
        });
    }

    /**
     * Runs after onCreate and on every return to the page. It refreshes the balance and registers
     * this activity as the shared listener, so onSuccessButtonClick can close it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCredit();
        AppObjects.sendPageListener = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loading_dialog != null) {
            loading_dialog.dismiss();
        }
    }

    /**
     * Reports the given number of purchased credits to the server, with the store product id and
     * purchase token. The response is ignored and a failure is only logged.
     */
    private void buyCredit(int credits, String free_product_id, String free_purchase_token) {
        FlurryAgent.logEvent("Purchase One Credit");
        Amplitude.getInstance().logEvent("Purchase One Credit");

        apiInterface.buyCredit(credits, free_product_id, free_purchase_token, android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.i("error", " : " + t);
            }
        });
    }

    /**
     * Buys only when availablePackages has loaded; index must lie within the package list,
     * otherwise get throws.
     */
    public void purchase(int index) {
        if (availablePackages != null) {
            Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(index), new MakePurchaseListener() {
                @Override
                public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {
                    Log.d("REVENUECAT", " allSKUs: " + purchase.getSkus());
                    if (loading_dialog != null) {
                        TextView special_text = loading_dialog.findViewById(R.id.special_text);
                        special_text.setText("Falınız Gönderiliyor...");
                        special_text.setVisibility(View.VISIBLE);
                    }
                    cr = 1;
                    // Takes the first SKU of the purchase as the product id. Together with the
                    // token, it is reported through buyCredit before the request itself is
                    // submitted from the free_ fields captured at the tap.
                    BillingProductId = purchase.getSkus().get(0);
                    BillingPurchaseToken = purchase.getPurchaseToken();
                    buyCredit(cr, BillingProductId, BillingPurchaseToken);
                    sendFortune(free_firstname, free_surname, free_gender,  free_relation, free_date);
                    OneSignal.sendTag("gender", free_gender);
                    OneSignal.sendTag("dateofbirth", free_date);
                    OneSignal.sendTag("relationship", free_relation);

                    // As in the positive-balance path, SuccessPage opens and this page finishes
                    // without waiting for either server call.
                    Intent intent = new Intent(SendPage.this, SuccessPage.class);
                    intent.putExtra("id", android_id);
                    intent.putExtra("username", free_firstname);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                    if (loading_dialog != null) {
                        loading_dialog.dismiss();
                    }
                }
            });
        } else {
            showAlertDialog("FenriNo", "Satın alma işlemi gerçekleştirilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
        }
    }

    /**
     * Makes the progress bar visible before showing the loading dialog, using the same window
     * animation as the popup.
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

    /**
     * One-button alert used for validation, maintenance and purchase messages; its neutral button
     * only dismisses it.
     */
    private void showAlertDialog(String dialogTitle, String dialogMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(SendPage.this).create();
        alertDialog.setTitle(dialogTitle);
        alertDialog.setMessage(dialogMessage);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "TAMAM", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded to callbackManager, and only when it has been set.
        if (resultCode == RESULT_OK) {
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(sharedPref!=null){
            sharedCredit = sharedPref.getString("credit", "");
            credit_button.setText(sharedCredit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the deadline, so the window computed on the first visit, which onCreate assigns
        // with its default, is reused on later visits.
        editor.putLong("stopTime", stopTime);
        editor.apply();
    }

    @Override
    public void onSuccessButtonClick() {
        finish();
    }
}
