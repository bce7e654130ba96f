/*
 * Lets the user pick a job and write a question, which is sent as a paid special fortune together
 * with the profile data and image references passed in the intent. A send costs 6 credits. With 6
 * or more stored credits the question goes straight to the server. With fewer, a RevenueCat
 * package is bought first, the server is told of the purchase, and then the question is sent. The
 * credit count is fetched on create and on resume and stored under "credit". The preference
 * listener copies it into sharedCredit and onto the credit button. The special_credit flag links
 * the purchase callback back to the pending send.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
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

import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.android.billingclient.api.Purchase;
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

public class AskQuestion extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    ArrayAdapter<String> job_adapter;

    RelativeLayout back_btn;

    EditText ask_que_area;

    ImageButton image_back_btn;
    ImageButton main_page_btn;
    Button credit_button,send_question;

    /**
     * sharedCredit is the credit count as stored text, parsed into sharedCreditInt only when the
     * user taps send.
     */
    String credit, orderId, firstname, surname, date, gender, relation, android_id, question, image1, image2, image3, sharedJob, sharedCredit;
    int isSetDiscount, cr, isPremiumUser, getSpecialType, sharedCreditInt;
    /**
     * Set true just before a purchase starts and cleared in sendQuestion, so a completed purchase
     * sends the question only when the send button started it.
     */
    boolean special_credit;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    CallbackManager callbackManager;
    RegisterApi apiInterface;
    User body;

    Spinner spinner_job;
    Dialog loading_dialog;

    // revenuecat
    private List<com.revenuecat.purchases.Package> availablePackages;

    /**
     * Entry 0 is a prompt, not a real job. The adapter disables it, the send check rejects it, and
     * it is also the prefix put on every question text.
     */
    String jobs[] = {
            "MESLEK","Çalışmıyor","Ev Hanımı","Öğrenci","Kamu Personeli","Özel Sektör","Kendi İşini Yapıyor","Emekli"};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);

        // Extras are optional. When firstname is not supplied, the profile is fetched from the
        // server further down.
        final Bundle extras = getIntent().getExtras();

        if(extras != null) {
            firstname = extras.getString("firstname");
            surname = extras.getString("surname");
            date = extras.getString("date");
            gender = extras.getString("gender");
            relation = extras.getString("relation");
            orderId = extras.getString("fortuneid");
            image1 = extras.getString("image_one");
            image2 = extras.getString("image_two");
            image3 = extras.getString("image_three");
            isSetDiscount = extras.getInt("isSetDiscount");
        }

        android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);
        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);
        main_page_btn = findViewById(R.id.main_page_button);
        credit_button = findViewById(R.id.credit_button);
        send_question = findViewById(R.id.send_question);
        ask_que_area = findViewById(R.id.ask_que);

        ImageView premium_icon = findViewById(R.id.premium_icon);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // onSharedPreferenceChanged ignores the key. Any write, including the "job" write on send,
        // refreshes the credit button from "credit".
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();
        special_credit = false;

        loading_dialog = new Dialog(AskQuestion.this, R.style.loadingDialog);
        loading_dialog.setContentView(R.layout.custom_loading_dialog);
        loading_dialog.setCanceledOnTouchOutside(false);

        // The request is asynchronous. The text set just below is the previously stored value
        // until the response writes a new one and the listener updates the button.
        getCredit();

        if (sharedPref != null) {
            sharedCredit = sharedPref.getString("credit","");
            credit_button.setText(sharedCredit);

            sharedJob = sharedPref.getString("job","");
            isPremiumUser = sharedPref.getInt("isPremiumUser", 0);
            if(isPremiumUser == 1) {
                premium_icon.setVisibility(View.VISIBLE);
            }
        }

        // getProfile fills the name, date, gender and relation fields asynchronously. A send made
        // before its reply arrives goes out with those fields still null.
        if (firstname == null) {
            getProfile();
        }

        back_btn.setOnClickListener(view -> {
            finish();
        });

        image_back_btn.setOnClickListener(view -> {
            finish();
        });

        main_page_btn.setOnClickListener(view -> {
            finish();
        });

        spinner_job = findViewById(R.id.job_field);

        // Position 0 cannot be chosen in the drop-down and is drawn grey, so the prompt stays
        // visible but unselectable.
        job_adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, jobs) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView categoryTxt = (TextView) view;
                categoryTxt.setPadding(30, 30, 30, 30);
                if (position == 0) {
                    categoryTxt.setTextColor(Color.GRAY);
                } else {
                    categoryTxt.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        spinner_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Child 0 is the view showing the current selection. Once a real job is chosen it
                // is turned black so it no longer looks like the grey prompt.
                if (position > 0) {
                    if (adapterView.getChildAt(0) != null) {
                        ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_job.setAdapter(job_adapter);

        // Restores the job saved by the last send attempt.
        if (!sharedJob.equals("")) {
            int spinnerAskPosition = job_adapter.getPosition(sharedJob);
            spinner_job.setSelection(spinnerAskPosition);
        }

        send_question.setOnClickListener(view -> {
            ask_que_area.setCursorVisible(false);

            String selectedJob = spinner_job.getSelectedItem().toString();

            // The job is saved before validation, so even a rejected send remembers the choice.
            editor.putString("job",selectedJob);
            editor.apply();

            // Both a non-blank question and a real job are required.
            if (ask_que_area.getText().toString().trim().length() != 0 && !selectedJob.equals("MESLEK")) {
                // Before the first credit fetch the stored text is empty, which counts as 0
                // credits.
                if (sharedCredit != null && !sharedCredit.equals("")) {
                    sharedCreditInt = Integer.parseInt(sharedCredit);
                } else {
                    sharedCreditInt = 0;
                }
                // Balances below -6 are refused outright. For example, -7 shows the error, any
                // value from -6 to 5 goes to purchase, and 6 or more sends directly.
                if(sharedCreditInt < -6) {
                    showDialog("Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
                } else {
                    // 6 matches the cr value reported in sendQuestion. For example, a balance of
                    // 10 sends with no purchase.
                    if(sharedCreditInt >= 6) {
                        showLoadingDialog();
                        // With an orderId the question is attached to an existing fortune. Without
                        // one, a new special fortune is created.
                        if(orderId!=null) {
                            question = "MESLEK " + selectedJob + " " + ask_que_area.getText().toString();
                            sendQuestionInDetail(firstname, surname, gender, relation, date, question, image1, image2, image3, orderId);
                        } else {
                            question = "MESLEK "+ selectedJob + " " + ask_que_area.getText().toString();
                            sendFortuneQuestion(firstname, surname, gender, relation, date, question, image1, image2, image3);
                        }
                    } else {
                        if(isPremiumUser == 1) {
                            special_credit = true;
                            purchase(1);
                        } else {
                            special_credit = true;
                            purchase(0);
                            getSpecialType = 0;
                        }
                    }
                }
            } else {
                showDialog("Doğru bir yorum için tüm alanları doldurmalısın!");
            }
        });

        // revenuecat
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                if(offerings.get("special_fortunes") != null) {
                    availablePackages = offerings.get("special_fortunes").getAvailablePackages();
                }
            }

            @Override
            public void onError(PurchasesError purchasesError) {
            }
        });
    }

    /**
     * The loading dialog is closed by goToSuccessPage, by the OK button of showDialog, or by a
     * purchase error.
     */
    private void showLoadingDialog() {
        if(loading_dialog!=null) {
            ProgressBar special_progress = loading_dialog.findViewById(R.id.special_progress);
            special_progress.setVisibility(View.VISIBLE);
            loading_dialog.show();
            Window window = loading_dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogAnim);
            }
        }
    }

    /**
     * Stores the server's credit string under "credit". The preference listener then updates the
     * button. On failure the stored value is left as it was.
     */
    private void getCredit() {
        apiInterface.getCredits(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                body = response.body();
                if (body != null) {
                    credit = body.getCredit();
                    editor.putString("credit",credit);
                    editor.apply();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error GET CREDIT" , " : "+ t);
            }
        });
    }

    private void getProfile() {
        apiInterface.getProfile(android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                body = response.body();
                if (body != null) {
                    firstname = body.getName();
                    surname = body.getSurname();
                    date = body.getDateofbirth();
                    gender = body.getGender();
                    relation = body.getRelationship();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error" , " : "+ t);
            }
        });
    }

    /**
     * Dismisses the loading dialog and finishes this screen, so Back from the success page does
     * not return here.
     */
    private void goToSuccessPage() {
        loading_dialog.dismiss();
        Intent fortuneIntent = new Intent(AskQuestion.this, SuccessPage.class);
        fortuneIntent.putExtra("fromAskQuestion", 1);
        fortuneIntent.putExtra("id", android_id);
        startActivity(fortuneIntent);
        finish();
    }

    /**
     * A non-success HTTP status and a network failure both show the same error. Its OK button also
     * closes the loading dialog.
     */
    private void sendFortuneQuestion(final String firstname, final String surname, final String gender, final String relation, final String dateofbirth, final String question, final String img1, final String img2, final String img3) {
        apiInterface.sendFortuneQuestion(firstname,surname,gender,relation,dateofbirth,question,img1,img2,img3,android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    goToSuccessPage();
                } else {
                    showDialog("Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("fortuneError", " : " + t);
                showDialog("Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
            }
        });
    }

    private void sendQuestionInDetail(final String firstname, final String surname, final String gender, final String relation, final String dateofbirth, final String question, final String img1, final String img2, final String img3, final String orderId) {
        apiInterface.sendQuestionInDetail(firstname,surname,gender,relation,dateofbirth,question,img1,img2,img3,orderId,android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    goToSuccessPage();
                } else {
                    showDialog("Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error" , " : "+ t);
                showDialog("Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
            }
        });
    }

    /**
     * Reports the bought credits and the purchase token to the server. The result is only logged,
     * and nothing waits for it.
     */
    private void buySpecialFortuneCredit(final int credits, final String productId, final String purchaseToken) {
        FlurryAgent.logEvent("Purchase Special Credit");
        Amplitude.getInstance().logEvent("Purchase Special Credit");

        apiInterface.buySpecialFortuneCredit(credits, productId, purchaseToken, android_id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.i("başarılı","");
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.i("error" , " : "+ t);
            }
        });
    }

    /**
     * Runs after a completed purchase. It rebuilds the question in the same format as the direct
     * path, then enqueues the credit report and the question send one after the other without
     * waiting between them.
     */
    private void sendQuestion(String productId, String purchaseToken) {
        Log.d("Purchase", " send question");

        if(loading_dialog!=null) {
            TextView special_text = loading_dialog.findViewById(R.id.special_text);
            special_text.setVisibility(View.VISIBLE);
        }

        question = "MESLEK " + spinner_job.getSelectedItem().toString() + " "  + ask_que_area.getText().toString();
        cr = 6;

        buySpecialFortuneCredit(cr, productId, purchaseToken);

        // Cleared so a later purchase callback does not send this question again.
        special_credit = false;

        if(orderId!=null) {
            sendQuestionInDetail(firstname,surname,gender,relation,date,question,image1,image2,image3,orderId);
        } else {
            sendFortuneQuestion(firstname,surname,gender,relation,date,question,image1,image2,image3);
        }
    }

    //revenuecat
    public void purchase(int offeringIndex) {
        // The index must exist in the package list. Without packages the user gets the error
        // dialog and no loading dialog.
        if (availablePackages != null) {
            showLoadingDialog();
            Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(offeringIndex), new MakePurchaseListener() {
                @Override
                public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                    Log.d("REVENUECAT", " allSKUs: " + purchase.getSkus());
                    if(special_credit) {
                        // The first SKU of the purchase is reported as the product id.
                        sendQuestion(purchase.getSkus().get(0), purchase.getPurchaseToken());
                    }
                }

                @Override
                public void onError(PurchasesError purchasesError, boolean userCancelled) {
                    // This covers both errors and user cancellation. Only the loading dialog is
                    // closed, and special_credit stays true.
                    if(loading_dialog!=null) {
                        loading_dialog.dismiss();
                    }
                }
            });
        } else {
            showDialog("Satın alma işlemi gerçekleştirilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPref != null) {
            sharedCredit = sharedPref.getString("credit","");
            credit_button.setText(sharedCredit);
        }
    }

    /**
     * The OK button also closes any open loading dialog, so a failed send does not leave the
     * progress spinner showing.
     */
    private void showDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(AskQuestion.this).create();
        alertDialog.setTitle("FenriNo");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM",
                (dialog, which) -> {
                    if(loading_dialog!=null) {
                        loading_dialog.dismiss();
                    }
                    dialog.dismiss();
                });
        // A failed send can answer after the page was left; a finishing page shows no dialog.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        // Refreshes credits when the user returns, for example after buying or spending them on
        // another screen.
        super.onResume();
        getCredit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only for successful results and only when a callback manager has
        // been set.
        if (resultCode == RESULT_OK && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
