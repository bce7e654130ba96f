/*
 * Lists the device's fortunes in a RecyclerView with pull-to-refresh and can launch the in-app
 * review. onCreate wires views, navigation and listeners, and starts fetching a ReviewInfo.
 * onResume reloads the list each time the page becomes visible and, when AppObjects.isFortuneRead
 * and the "showRating" preference written by MessageDetailsPage are both true, launches the review
 * with the prefetched info. The first load and swipe refresh send the same request and each
 * replaces the adapter with a new ListAdapter, switching between the list and a no-messages
 * placeholder.
 */
package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amplitude.api.Amplitude;
import com.flurry.android.FlurryAgent;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagePage extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {
    SharedPreferences.Editor editor;
    SharedPreferences sharedPref;
    RelativeLayout back_btn;
    ImageButton image_back_btn,main_page_btn;
    Button credit_button;
    ImageView profile_button;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ReviewManager manager;
    /**
     * Set asynchronously by requestReview; it stays null until that task succeeds, and showReview
     * does nothing while it is null.
     */
    ReviewInfo reviewInfo;

    private ListAdapter adapter;
    RecyclerView recyclerView;
    RegisterApi apiInterface;
    String android_id;
    int isPremiumUser;
    RelativeLayout no_messages;
    CircularProgressIndicator loadingAnim;
    boolean showRating;
    /**
     * Holds the last response body and is replaced on every load.
     */
    private List<Fortunes> fortunes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_page);
        FlurryAgent.logEvent("History Page");
        Amplitude.getInstance().logEvent("History Page");

        //get device id
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        apiInterface = ApiClient.getApiClient().create(RegisterApi.class);

        recyclerView = findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        no_messages = findViewById(R.id.no_message);
        back_btn = findViewById(R.id.back_btn);
        image_back_btn = findViewById(R.id.image_back_btn);
        credit_button = findViewById(R.id.credit_button);
        profile_button = findViewById(R.id.profile_button);
        main_page_btn = findViewById(R.id.main_page_button);
        loadingAnim = findViewById(R.id.loadingAnim);
        ImageView premiumicon = findViewById(R.id.premium_icon);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The manager must exist before requestReview, which calls it right below.
        manager = ReviewManagerFactory.create(this);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPref.edit();

        // onResume follows onCreate directly; if this task has not completed by then, that resume
        // launches no review and a later one can.
        requestReview();

        if (sharedPref != null) {
            String credit = sharedPref.getString("credit","");
            credit_button.setText(credit);

            isPremiumUser = sharedPref.getInt("isPremiumUser", 0);

            if (isPremiumUser == 1){
                premiumicon.setVisibility(View.VISIBLE);
            }
        }

        back_btn.setOnClickListener(view -> finish());
        image_back_btn.setOnClickListener(view -> finish());
        credit_button.setOnClickListener(view -> {
            Intent intent = new Intent(MessagePage.this,CreditPage.class);
            startActivity(intent);
        });

        profile_button.setOnClickListener(view -> {
            Intent intent = new Intent(MessagePage.this,ProfilePage.class);
            intent.putExtra("id",android_id);
            startActivity(intent);
        });

        // The main-page button, like both back buttons, only finishes this page.
        main_page_btn.setOnClickListener(view -> finish());

        // Hidden again once the first load started from onResume returns a response or fails.
        startAnim();
    }

    /**
     * Started from onResume, so the list is reloaded whenever the page returns to view, for
     * example after a fortune was deleted on the details page.
     */
    private void getFortune(){
        apiInterface.getFortunes(android_id).enqueue(new Callback<List<Fortunes>>(){

            @Override
            public void onResponse(Call<List<Fortunes>> call, Response<List<Fortunes>> response) {
                fortunes = response.body();
                // A new adapter is built for each reply instead of updating the existing one.
                adapter = new ListAdapter(fortunes);
                recyclerView.setAdapter(adapter);
                stopAnim();
                // An empty result swaps the list for the no-messages placeholder, a later
                // non-empty one swaps it back.
                if(adapter.getItemCount() == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);
                            no_messages.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    no_messages.setVisibility(View.GONE);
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
     * Only a successful task stores its result; a failed one leaves reviewInfo unchanged.
     */
    private void requestReview() {
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            }
        });
    }

    private void showReview(ReviewInfo info) {
        if(info != null){
            Task<Void> flow = manager.launchReviewFlow(this, info);
            flow.addOnCompleteListener(task -> {
                Log.d("Review is Successful"," " +  task.getResult() + " " + task.isComplete());
                // isComplete is always true inside a completion listener, so "showRating" is
                // cleared after every launched flow whether or not the user actually left a
                // review.
                if (task.isComplete() ) {
                    FlurryAgent.logEvent("In App Review success");
                    editor.putBoolean("showRating",false);
                    editor.apply();
                }
            });
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for any changed key; only a non-empty credit value replaces the label.
        String credit = sharedPref.getString("credit","");
        if (!credit.equals("")) {
            credit_button.setText(credit);
        }
    }

    private void alert(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "TAMAM", (dialog, which) -> dialog.dismiss());
        // A failed load can answer after the page was left; a finishing page shows no dialog.
        if (!isFinishing()) {
            alert.show();
        }
    }

    void startAnim(){
        loadingAnim.setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        loadingAnim.setVisibility(View.GONE);
    }

    /**
     * Same load as getFortune, but it also ends the swipe-refresh indicator when a response
     * arrives or the request fails.
     */
    @Override
    public void onRefresh() {
        apiInterface.getFortunes(android_id).enqueue(new Callback<List<Fortunes>>(){

            @Override
            public void onResponse(Call<List<Fortunes>> call, Response<List<Fortunes>> response) {
                fortunes = response.body();
                adapter = new ListAdapter(fortunes);
                recyclerView.setAdapter(adapter);
                // Unlike getFortune, both outcomes also stop the pull-to-refresh indicator before
                // updating the list.
                onItemsLoadComplete();
                stopAnim();
                if(adapter.getItemCount() == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);
                            no_messages.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    no_messages.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Fortunes>> call, Throwable error) {
                Log.i("error"," : "+error);
                onItemsLoadComplete();
                stopAnim();
                alert("Bir hata oluştu. Lütfen tekrar deneyin.");
            }
        });
    }

    /**
     * Called from both refresh outcomes so the indicator never keeps spinning after a reply or
     * failure.
     */
    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFortune();
        showRating = sharedPref.getBoolean("showRating",false);
        // Both values are only read here; "showRating" is cleared by showReview once a launched
        // review flow completes.
        if (AppObjects.isFortuneRead && showRating){
            Log.d("Review show"," show");
            showReview(reviewInfo);
        }
    }
}
