/*
 * Intro screen whose start button opens MainActivity and finishes itself, so pressing back from
 * the main screen does not return here.
 */
package com.fenrino.fenrino;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomePage extends AppCompatActivity {

    Button start_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_page);

        start_now = findViewById(R.id.start_now);

        start_now.setOnClickListener(v -> {
            Intent mainPage = new Intent(WelcomePage.this, MainActivity.class);
            startActivity(mainPage);
            finish();
        });
    }
}
