package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.revenuecat.purchases.Purchases;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SubscribeTest extends AppTest {

    static SubscribePage subscribePage(String offeringID) {
        prefs().edit().putString("offeringID", offeringID).apply();
        SubscribePage page = open(SubscribePage.class);
        waitFor(() -> page.scrollView.getVisibility() == View.VISIBLE);
        settle();
        return page;
    }

    @Test
    public void premiumPageShowsServerTextsAndPricePerPeriod() {
        prefs().edit().remove("offeringID").apply();
        SubscribePage page = open(SubscribePage.class);
        waitFor(() -> page.scrollView.getVisibility() == View.VISIBLE);
        settle();
        assertEquals("FenriNo Premium", page.subscribeTitle.getText().toString());
        assertEquals("Premium Ol", page.sub_button.getText().toString());
        assertEquals(View.GONE, page.progressBar.getVisibility());
        assertEquals("₺79,99 / ay", page.premiumPrice.getText().toString());

        assertEquals("₺29,99 / hafta", subscribePage("rc_weekly_premium").premiumPrice.getText().toString());
        assertEquals("₺499,99 / yıl", subscribePage("rc_annual_premium").premiumPrice.getText().toString());
    }

    @Test
    public void subscribingAndRestoringNeedAPaidSubscription() {
        SubscribePage page = subscribePage("rc_monthly_premium");
        page.restore_btn.performClick();
        settle();
        assertEquals("Abonelik Bulunamadı", shadowOf(alert()).getTitle().toString());

        page.sub_button.performClick();
        settle();
        assertEquals("Bir hata oluştu. Lütfen tekrar deneyin.", alertMessage());
        assertEquals(View.VISIBLE, page.scrollView.getVisibility());
        assertEquals(View.VISIBLE, page.closeButton.getVisibility());
        assertEquals(0, prefs().getInt("isPremiumUser", 0));

        Purchases.paid = true;
        page.sub_button.performClick();
        settle();
        assertEquals("Başarıyla abone oldunuz.", alertMessage());
        assertEquals(1, prefs().getInt("isPremiumUser", 0));
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(page.isFinishing());

        prefs().edit().putInt("isPremiumUser", 0).apply();
        SubscribePage again = subscribePage("rc_monthly_premium");
        again.restore_btn.performClick();
        settle();
        assertEquals("Aboneliğiniz başarıyla geri yüklendi.", alertMessage());
        assertEquals(1, prefs().getInt("isPremiumUser", 0));

        MainActivity main = open(MainActivity.class);
        waitFor(() -> main.premiumIcon.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.joinPremiumText.getVisibility());
    }

    @Test
    public void anOfferingThatIsNotSoldCannotBeBought() {
        SubscribePage page = subscribePage("");
        String layoutPrice = page.premiumPrice.getText().toString();
        page.sub_button.performClick();
        assertTrue(alertMessage().startsWith("Satın alma işlemi gerçekleştirilemedi."));
        assertEquals(layoutPrice, page.premiumPrice.getText().toString());
    }

    @Test
    public void privacyAndTermsOpenInTheWebPage() {
        SubscribePage page = subscribePage("rc_monthly_premium");
        page.terms_btn.performClick();
        assertEquals("https://app-legal.example/terms.html", next(page).getStringExtra("privacyOrTerms"));
        page.privacy_btn.performClick();
        Intent privacy = next(page);
        assertEquals("WebViewPage", pageOf(privacy));

        WebViewPage web = org.robolectric.Robolectric.buildActivity(WebViewPage.class, privacy).setup().get();
        WebView view = web.findViewById(R.id.fa_webview);
        assertEquals("https://app-legal.example/privacy.html", shadowOf(view).getLastLoadedUrl());
        web.findViewById(R.id.back_btn).performClick();
        assertTrue(web.isFinishing());

        page.closeButton.performClick();
        assertTrue(page.isFinishing());
    }
}
