/*
 * Tests the credit page against the backend: buying credit packages with and without a completed
 * purchase, the rewarded-ad button's refusals for existing credit, an ad still loading and the
 * daily limit, the tenth watched ad earning a credit, and the info and navigation buttons. State
 * is arranged through backend calls, preferences and the static Purchases and Appodeal flags that
 * resetDevice clears.
 */
package com.fenrino.fenrino;

import android.app.Dialog;
import android.content.Intent;

import com.appodeal.ads.Appodeal;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreditTest extends AppTest {

    /**
     * Ordering a reading uses up the single credit a new device starts with; the cached credit
     * preference is zeroed to match.
     */
    static void noCredit() {
        call("sendfortune.php", "uuid", DEVICE_ID);
        prefs().edit().putString("credit", "0").apply();
    }

    @Test
    public void creditButtonsBuyTheirPackageOnlyWhenPaid() {
        CreditPage page = open(CreditPage.class);
        waitFor(() -> page.credit_button.getText().toString().equals("1"));

        // With Purchases.paid false the purchase does not complete: the loading dialog appears,
        // closes, and the backend credit stays 1.
        page.three_credit.performClick();
        assertTrue(page.loading_dialog.isShowing());
        settle();
        assertFalse(page.loading_dialog.isShowing());
        assertEquals("1", user().optString("credit"));

        // Now purchases complete, so the six-credit package takes the backend from 1 to 7.
        Purchases.paid = true;
        page.six_credit.performClick();
        waitFor(() -> user().optString("credit").equals("7"));
        assertFalse(page.loading_dialog.isShowing());
    }

    @Test
    public void rewardedAdButtonFollowsCreditAdAndDailyLimit() {
        // The preference says 0 but the backend still has 1, so the page shows 1 and refuses the
        // ad because credit exists.
        prefs().edit().putString("credit", "0").apply();
        CreditPage withCredit = open(CreditPage.class);
        waitFor(() -> withCredit.credit_button.getText().toString().equals("1"));
        Appodeal.initialize(withCredit, "key", Appodeal.REWARDED_VIDEO, true);
        settle();
        withCredit.watch_ad.performClick();
        assertEquals("Maalesef krediniz varken reklam izleyemezsiniz.", alertMessage());
        // Unloading the ad means the next page, with no credit, gets the still-loading message
        // instead.
        Appodeal.reset();

        noCredit();
        CreditPage loading = open(CreditPage.class);
        settle();
        loading.watch_ad.performClick();
        assertEquals("Reklam yükleniyor. Birkaç saniye içerisinde izlenmeye hazır olacak.", alertMessage());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Today's day of year in both day keys with daily_count 5 makes this count as the same day
        // with the limit reached; backend credit is 0 from noCredit.
        prefs().edit().putString("credit", "").putInt("today", today).putInt("is_new_day", today).putInt("daily_count", 5).apply();
        CreditPage limit = open(CreditPage.class);
        waitFor(() -> limit.credit_button.getText().toString().equals("0"));
        Appodeal.initialize(limit, "key", Appodeal.REWARDED_VIDEO, true);
        settle();
        limit.watch_ad.performClick();
        assertEquals("Bugünlük reklam izleme limitine ulaştın. Yarın görüşmek üzere!", alertMessage());
    }

    @Test
    public void everyTenthWatchedAdEarnsACredit() {
        noCredit();
        // With nine ads counted, the next watched ad is the tenth: the count returns to 0 and one
        // credit is added.
        prefs().edit().putInt("ad_count", 9).apply();
        CreditPage page = open(CreditPage.class);
        Appodeal.initialize(page, "key", Appodeal.REWARDED_VIDEO, true);
        settle();

        page.watch_ad.performClick();
        Dialog ad = dialog();
        // Closing the shown ad dialog completes the rewarded view.
        withText(ad, "Kapat").performClick();
        settle();

        assertFalse(ad.isShowing());
        assertEquals("Ücretsiz krediniz hesabınıza eklendi!", alertMessage());
        assertEquals(0, prefs().getInt("ad_count", -1));
        waitFor(() -> page.credit_button.getText().toString().equals("1"));
    }

    @Test
    public void infoAndNavigation() {
        CreditPage page = open(CreditPage.class);
        page.info_button.performClick();
        assertTrue(alertMessage().startsWith("Kredi kazanmak için 10 reklam kredisi biriktirmelisin."));
        page.message_button.performClick();
        assertEquals("MessagePage", pageOf(next(page)));
        page.profile_button.performClick();
        Intent profile = next(page);
        assertEquals("ProfilePage", pageOf(profile));
        assertEquals(DEVICE_ID, profile.getStringExtra("id"));
    }
}
