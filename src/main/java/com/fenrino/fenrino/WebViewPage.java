/*
 * Opens the URL passed in the privacyOrTerms extra inside a web view, with a back button that
 * closes the page.
 */
package com.fenrino.fenrino;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewPage extends AppCompatActivity {

    String privacyOrTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_page);

        RelativeLayout backButton = findViewById(R.id.back_btn);
        WebView faWebView = findViewById(R.id.fa_webview);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            privacyOrTerms = extras.getString("privacyOrTerms");
        }

        // The URL comes from the privacy and terms links on SubscribePage.
        faWebView.loadUrl(privacyOrTerms);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
