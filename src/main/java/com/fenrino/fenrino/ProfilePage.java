/*
 * Shows and edits the user's profile (first name, surname, gender, relationship, birth date), and
 * also offers a promotion-code dialog, a support e-mail link and buttons to the message and credit
 * pages. onCreate reads the device id passed as the "id" extra, then starts getStatus and
 * getProfile, whose Retrofit callbacks reveal the promotion area and fill the form. The default
 * shared preferences act as shared state: getProfile writes "member_id", getCredit writes
 * "credit", and the registered listener copies each new credit value onto the credit button.
 * Profile edits go out through updateProfile, and result and error messages go through showAlert.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.flurry.android.FlurryAgent;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePage extends AppCompatActivity implements com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener, SharedPreferences.OnSharedPreferenceChangeListener {

    RelativeLayout back_btn;
    Button update_profile;
    TextView help, dateTextView;
    ArrayAdapter<String> gender_adapter, relation_adapter;
    Spinner spinner_gender, spinner_relation;
    EditText firstname_field, surname_field;
    RegisterApi apiInterface;
    SimpleDateFormat simpleDateFormat;
    String android_id;
    /**
     * Index 0 of each label array is a heading rather than a real choice; the adapters grey it out
     * and disable it in the drop-down, but a spinner that was never touched still reports it as
     * the selected item.
     */
    String[] gender = {"CİNSİYET", "Kadın", "Erkek"};
    String[] relation = {"İLİŞKİ DURUMU", "İlişkisi Yok", "Evli", "İlişkisi Var","Platonik","Karmaşık", "Flört", "Yeni Ayrılmış", "Nişanlı", "Boşanmış"};
    Button credit_button;
    TextView usePromotionButton;
    User body;
    ImageButton main_page_btn, image_back_btn;
    RelativeLayout promotionLayout;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    ImageView messages_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_page);

        FlurryAgent.logEvent("Profile Page");
        Amplitude.getInstance().logEvent("Profile Page");

        Bundle extras = getIntent().getExtras();
        // android_id is the device identifier sent as "uuid" in every request on this page, so the
        // starting Intent has to supply the "id" extra.
        android_id = extras.getString("id");
        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);
        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);
        main_page_btn = findViewById(R.id.main_page_button);
        messages_button = findViewById(R.id.message_history_button);
        update_profile = findViewById(R.id.update_profile);
        help = findViewById(R.id.help);
        firstname_field = findViewById(R.id.firstname_field);
        surname_field = findViewById(R.id.surname_field);
        credit_button = findViewById(R.id.credit_button);
        promotionLayout = findViewById(R.id.use_promotion_layout);
        usePromotionButton = findViewById(R.id.use_promotion_button);
        ImageView premiumIcon = findViewById(R.id.premium_icon);

        // The page listens to its own preferences so that a later write of "credit" by getCredit
        // updates the credit button without reloading the page.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();

        if (sharedPref != null) {
            String creditValue = sharedPref.getString("credit", "");
            credit_button.setText(creditValue);
            // Only the stored value 1 shows the premium icon; a missing key reads as 0 and leaves
            // the icon as the layout defines it.
            int isPremiumUser = sharedPref.getInt("isPremiumUser", 0);

            if (isPremiumUser == 1) {
                premiumIcon.setVisibility(View.VISIBLE);
            }
        }

        // Asynchronous; it only reveals the promotion layout when the server reports p11 equal to
        // 1.
        getStatus();
        back_btn.setOnClickListener(v -> {

            finish();

        });
        image_back_btn.setOnClickListener(v -> {
            finish();
        });
        main_page_btn.setOnClickListener(v -> finish());
        usePromotionButton.setOnClickListener(v -> {
            FlurryAgent.logEvent("Code Use Clicked");
            Amplitude.getInstance().logEvent("Code Use Clicked");
            showPromotionDialog();
        });
        messages_button.setOnClickListener(view -> {
            Intent intent = new Intent(this, MessagePage.class);
            startActivity(intent);
        });
        credit_button.setOnClickListener(v -> {

            Intent credit_page = new Intent(ProfilePage.this, CreditPage.class);
            startActivity(credit_page);

        });
        firstname_field.setOnClickListener(v -> firstname_field.setCursorVisible(true));
        surname_field.setOnClickListener(v -> surname_field.setCursorVisible(true));
        spinner_gender = findViewById(R.id.gender_field);
        spinner_relation = findViewById(R.id.relation_field);
        dateTextView = findViewById(R.id.dateTextView);
        // Locale.US keeps the digits in the birth-date string ASCII whatever the device locale is.
        // The same pattern formats the value picked in onDateSet.
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // The answer is handled after onCreate has returned, so both spinner adapters set further
        // down already exist when getProfile looks up positions in them.
        getProfile();

        update_profile.setOnClickListener(v -> {
            String firstname = firstname_field.getText().toString();
            String surname = surname_field.getText().toString();
            String gender = spinner_gender.getSelectedItem().toString();
            String relation = spinner_relation.getSelectedItem().toString();
            String dateofbirth = dateTextView.getText().toString();

            // The request is asynchronous. The success dialog is shown when the server accepts
            // the update.
            updateProfile(firstname, surname, gender, relation, dateofbirth);


            if (!firstname.equals("")) {

                editor.putString("username", firstname);
                editor.apply();
            }

        });


        dateTextView.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // Today's date is passed only so that showDate can derive the latest allowed birth
            // date from it.
            showDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), R.style.DatePickerSpinner);

            firstname_field.setCursorVisible(false);
            surname_field.setCursorVisible(false);

        });


        gender_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, gender) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);

                TextView mTextView = (TextView) mView;

                // Padding is in pixels, so the drop-down rows keep the same pixel spacing on every
                // screen density.
                mTextView.setPadding(30, 30, 30, 30);

                // Opening the drop-down hides the text cursors that were turned on by tapping the
                // name fields.
                firstname_field.setCursorVisible(false);
                surname_field.setCursorVisible(false);

                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }

                return mView;
            }

            // Returning false for position 0 makes the heading row impossible to pick from the
            // drop-down.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {

                    return false;
                } else {
                    return true;
                }
            }
        };

        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Child 0 is the view showing the current selection; it turns black only once a
                // real entry (position 1 or higher) is chosen.
                if (position > 0 && adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner_gender.setAdapter(gender_adapter);

        relation_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, relation) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);

                TextView mTextView = (TextView) mView;

                mTextView.setPadding(30, 30, 30, 30);

                firstname_field.setCursorVisible(false);
                surname_field.setCursorVisible(false);

                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }

                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {

                    return false;
                } else {
                    return true;
                }
            }
        };

        spinner_relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0 && adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner_relation.setAdapter(relation_adapter);

        // member_id is read once here and captured by the help lambda, so a value stored later by
        // getProfile only reaches the support mail the next time the page is created.
        String member_id = sharedPref.getString("member_id", "");
        Log.i("ID", "" + member_id);

        help.setOnClickListener(v -> {
            if(member_id.equals("")){
                Log.i("IF", "" + member_id);
                // Without a member id the mail subject falls back to the device id; otherwise it
                // uses the member id with a "G-" prefix.
                String subjectL = "FenriNo Destek (" + android_id + ")";
                String emailL = "support@helpdesk.example";

                // Uri.encode percent-encodes the spaces and parentheses of the subject so the
                // mailto URI parses. The cc parameter is sent empty.
                String mailTo = "mailto:" + emailL +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(subjectL);

                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse(mailTo));


                try {
                    // ACTION_SENDTO with a mailto URI is handled only by e-mail apps; with none
                    // installed, startActivity throws ActivityNotFoundException, which the catch
                    // absorbs.
                    startActivity(email);
                } catch (ActivityNotFoundException e) {
                    // No e-mail app available; ignored
                }


            }else {
                Log.i("ELSE", "" + member_id);
                String subject = "FenriNo Destek (G-" + member_id + ")";
                String email = "support@helpdesk.example";

                String mailto = "mailto:" + email +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(subject);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(mailto));


                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No e-mail app available; ignored
                }
            }

        });
    }

    @Override
    public void onDateSet(com.tsongkha.spinnerdatepicker.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as GregorianCalendar expects: year Y, month 0, day 1 is
        // formatted as "01-01-Y".
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        dateTextView.setText(simpleDateFormat.format(calendar.getTime()));
        dateTextView.setTextColor(Color.BLACK);
    }

    void showDate(int year, int month, int day, @StyleRes int dialogTheme) {
        // The picker opens on a fixed default date and only allows dates from the lower bound up
        // to today shifted back 14 years. For example, a call with (Y, M, D) gives a maximum of (Y
        // - 14, M, D).
        new SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(dialogTheme)
                .defaultDate(1990, 0, 1)
                .minDate(1930, 0, 1)
                .maxDate(year - 14, month, day)
                .build()
                .show();
    }

    private void updateProfile(String name, String surname, String gender, String relationship, String dateofbirth) {

        // Sends all five fields as form fields, together with the device id. The dialog below is
        // shown only for a 2xx response; a non-2xx response or a network failure ends in the
        // generic error alert.
        apiInterface.updateProfile(name, surname, gender, relationship, dateofbirth, android_id).enqueue(new Callback<User>() {
            // Only the status of the update response is read.
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ProfilePage.this).create();
                    alertDialog.setTitle("Güncelleme Başarılı");
                    alertDialog.setMessage("Bilgiler başarıyla güncellendi!");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM",
                            (dialog, which) -> dialog.dismiss());
                    // As in showAlert, a finishing page shows no dialog.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                } else {
                    showAlert("Bir hata oluştu. Lütfen tekrar deneyin.");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error", " : " + t);
                showAlert("Bir hata oluştu. Lütfen tekrar deneyin.");
            }
        });
    }

    private void getProfile() {

        // Fetches the stored profile and caches the member id in preferences whenever a body
        // arrives.
        apiInterface.getProfile(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                body = response.body();

                if (body != null) {

                    String name = body.getName();
                    String surname = body.getSurname();
                    String gender_ = body.getGender();
                    String relation_ = body.getRelationship();
                    String dateofbirth_ = body.getDateofbirth();
                    String MID = body.getMid();
                    Log.d("MID", "" + MID);

                    editor.putString("member_id", MID);
                    editor.apply();
                    // The form is filled only when all five values are non-empty, so a partly
                    // filled profile leaves every field as it was. getPosition finds each value by
                    // matching it against the label arrays.
                    if (!name.equals("") && !surname.equals("") && !gender_.equals("") && !relation_.equals("") && !dateofbirth_.equals("")) {
                        int gender_pos = gender_adapter.getPosition(gender_);
                        int relation_pos = relation_adapter.getPosition(relation_);
                        firstname_field.setText(name);
                        surname_field.setText(surname);
                        spinner_gender.setSelection(gender_pos);
                        spinner_relation.setSelection(relation_pos);

                        dateTextView.setText(dateofbirth_);
                        dateTextView.setTextColor(Color.BLACK);
                    }

                }


            }


            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error", " : " + t);
            }
        });
    }


    private void getStatus() {

        // Asks for the account status; a failure is only logged, so the promotion layout stays as
        // the layout file defines it.
        apiInterface.getStatus(android_id, "android").enqueue(new Callback<PremiumObjects>() {
            @Override
            public void onResponse(Call<PremiumObjects> call, Response<PremiumObjects> response) {

                PremiumObjects premiumObjects = response.body();

                if (premiumObjects != null) {

                    if (premiumObjects.getP11() == 1) {
                        runOnUiThread(() -> promotionLayout.setVisibility(View.VISIBLE));
                    }
                }

            }

            @Override
            public void onFailure(Call<PremiumObjects> call, Throwable t) {
                Log.i("error getPremium", " : " + t.getLocalizedMessage());
            }
        });

    }

    private void redeemCode(String code) {
        apiInterface.redeemCode(android_id, code).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                // A missing body (for example on a non-2xx response) is reported with the generic
                // error.
                User user = response.body();
                if (user != null) {
                    int status = user.getPromotionStatus();
                    // promotionStatus 1 means the code was accepted, -2 means it was already used,
                    // and any other value is treated as a wrong code.
                    if (status == 1) {
                        FlurryAgent.logEvent("Code Usage Successful");
                        Amplitude.getInstance().logEvent("Code Usage Successful");
                        // Refreshing the credit writes "credit" to preferences, which updates the
                        // credit button through onSharedPreferenceChanged.
                        getCredit();
                        showAlert("Hediye krediniz yüklendi. İyi fallar...");

                    } else if (status == -2) {
                        FlurryAgent.logEvent("Code Usage Failed");
                        Amplitude.getInstance().logEvent("Code Usage Failed");
                        showAlert("Bu kod daha önce kullanılmış. Lütfen tekrar deneyin.");

                    } else {
                        FlurryAgent.logEvent("Code Usage Failed");
                        Amplitude.getInstance().logEvent("Code Usage Failed");
                        showAlert("Hatalı kod girdiniz. Lütfen tekrar deneyin.");
                    }
                } else {
                    showAlert("Bir hata oluştu. Lütfen tekrar deneyin.");
                }


            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error getPremium", " : " + t.getLocalizedMessage());
                showAlert("Bir hata oluştu. Lütfen tekrar deneyin.");
            }
        });
    }

    private void showPromotionDialog() {
        Dialog promotionDialog = new Dialog(ProfilePage.this);
        promotionDialog.setContentView(R.layout.use_ref_code_dialog);
        // Outside taps don't close the dialog; only the close button does, and the dialog also
        // stays open after a redeem attempt.
        promotionDialog.setCanceledOnTouchOutside(false);
        EditText editText = promotionDialog.findViewById(R.id.code_textfield);


        Button redeemButton = promotionDialog.findViewById(R.id.redeem_promotion);
        Button closeButton = promotionDialog.findViewById(R.id.close_promotion_dialog);


        redeemButton.setOnClickListener(v -> {
            String code = editText.getText().toString();
            // An empty code is rejected locally, so no request is sent.
            if (!code.isEmpty()) {
                redeemCode(code);
            } else {
                showAlert("Lütfen referans kodunuzu girin.");
            }
        });


        closeButton.setOnClickListener(v -> promotionDialog.dismiss());
        promotionDialog.show();
        // The window is taken after show(), when it is set up; the transparent background lets the
        // custom layout's own shape show through.
        Window window = promotionDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.DialogAnim);
        }
    }

    private void getCredit() {
        // Stores the fresh credit value; the preference listener then puts it on the button.
        apiInterface.getCredits(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if (user != null) {
                    String credit = user.getCredit();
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

    public void showAlert(String message) {
        // Wrapped in runOnUiThread so that callers on any thread can use it. Showing nothing while
        // the page is finishing avoids attaching a dialog to a window that is going away.
        runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog.Builder(ProfilePage.this).create();
            alertDialog.setTitle("FenriNo");
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM",
                    (dialog, which) -> dialog.dismiss());

            if (!this.isFinishing()) {
                //show dialog
                alertDialog.show();
            }

        });
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so any preference change re-reads "credit"; an empty value keeps the
        // button's current text.
        String creditValue = sharedPref.getString("credit", "");
        if (!creditValue.equals("")) {
            credit_button.setText(creditValue);
        }

    }
}
