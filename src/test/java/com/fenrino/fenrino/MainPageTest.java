/*
 * Tests the main page: what it shows from the backend and preferences on the first and later
 * starts of a day, the consent form, picking and sending cup photos, and sharing the referral
 * code. A start counts as the first of the day unless last_time_started holds today's day of year;
 * only then do the coin dialog and the subscribe page appear. pick taps a photo slot and answers
 * the chooser it opens.
 */
package com.fenrino.fenrino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.revenuecat.purchases.Purchases;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPageTest extends AppTest {

    /**
     * Stores today's day of year so the page treats this start as a repeat start on the same day.
     */
    static void notFirstStartToday() {
        prefs().edit().putInt("last_time_started", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).apply();
    }

    /**
     * The coin dialog is recognised by containing the gift button; any other dialog is ignored.
     */
    static boolean coinDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.gift_btn) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps a cup slot and answers the chooser it opens with the given result. */
    static void pick(MainActivity main, View slot, Intent result) {
        slot.performClick();
        settle();
        // The tap must have started a chooser for a result; the given intent is then returned to
        // the page as an OK result.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void mainPageShowsServerStateAndTheDailyOffers() throws Exception {
        // Adds 2 to the starting credit of 1, so the page must show 3.
        call("buycredit.php", "cr", "2", "uuid", DEVICE_ID);
        MainActivity main = open(MainActivity.class);

        waitFor(() -> main.credit_button.getText().toString().equals("3"));
        waitFor(() -> main.shareButton.getVisibility() == View.VISIBLE);
        // After buying credit the page stores 1 in ispaiduser while isPremiumUser stays 0, so the
        // premium icon hides and the join text shows.
        waitFor(() -> prefs().getInt("ispaiduser", -1) == 1);
        assertEquals(0, prefs().getInt("isPremiumUser", -1));
        assertEquals(View.GONE, main.premiumIcon.getVisibility());
        assertEquals(View.VISIBLE, main.joinPremiumText.getVisibility());
        assertEquals("Premium ol, fallarını öncelikli al!", main.joinPremiumText.getText().toString());
        assertTrue(main.main_page_text.getText().toString().startsWith("Hoşgeldin, "));
        // First start of the day: both the coin dialog and the subscribe page follow.
        assertTrue(coinDialogShown());
        assertEquals("SubscribePage", pageOf(next(main)));
    }

    @Test
    public void laterStartsTheSameDayGreetByNameAndOfferNothing() {
        notFirstStartToday();
        // A stored username switches the greeting to that name, and stored consent lets the
        // interstitial ad load.
        prefs().edit().putString("username", "Ayşe").putInt("userConsent", AppObjects.HAS_CONSENT).apply();
        MainActivity main = open(MainActivity.class);

        waitFor(() -> main.joinPremiumText.getVisibility() == View.VISIBLE);
        waitFor(() -> prefs().getInt("ispaiduser", -1) == 0);
        assertTrue(main.main_page_text.getText().toString().startsWith("Sevgili Ayşe, "));
        assertFalse(coinDialogShown());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
    }

    @Test
    public void reopeningWithUnchangedValuesShowsWhatIsStored() {
        notFirstStartToday();
        prefs().edit().putString("username", "Ayşe").apply();
        // Subscribing with purchases completing makes the user premium before the main page first
        // opens.
        Purchases.paid = true;
        SubscribeTest.subscribePage("rc_monthly_premium").sub_button.performClick();
        settle();
        MainActivity first = open(MainActivity.class);
        waitFor(() -> first.credit_button.getText().toString().equals("1"));
        // The second page opens after the first stored the values, so it must show the same
        // credit, greeting and premium state.
        first.finish();

        MainActivity main = open(MainActivity.class);
        waitFor(() -> main.shareButton.getVisibility() == View.VISIBLE);
        settle();
        assertEquals("1", main.credit_button.getText().toString());
        assertTrue(main.main_page_text.getText().toString().startsWith("Sevgili Ayşe, "));
        assertEquals(View.VISIBLE, main.premiumIcon.getVisibility());
        assertEquals(View.GONE, main.joinPremiumText.getVisibility());
    }

    @Test
    public void consentZeroShowsTheConsentFormAndStartsNoAds() {
        notFirstStartToday();
        // Consent still to be asked: the form shows and no interstitial loads until it is
        // answered.
        prefs().edit().putInt("userConsent", AppObjects.GET_CONSENT).apply();
        MainActivity main = open(MainActivity.class);
        settle();

        Dialog form = dialog();
        assertTrue(form.isShowing());
        assertFalse(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        withText(form, "Kabul Et").performClick();
        assertFalse(form.isShowing());
    }

    @Test
    public void cupPhotosArePickedDrawnAtRandomAndSent() throws Exception {
        notFirstStartToday();
        MainActivity main = open(MainActivity.class);

        main.send_button.performClick();
        // Sending with no photo picked only alerts and starts nothing.
        assertEquals("En az 1 fotoğraf yüklemelisin.", alertMessage());

        File png = File.createTempFile("cup", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 40 × 30 PNG file so the page can load it from a file Uri.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(main, main.upload_button2, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> !main.image_two.isEmpty());
        byte[] jpeg = Base64.decode(main.image_two, Base64.DEFAULT);
        // Whatever the input format, the page stores the photo as Base64 JPEG, which begins with
        // the bytes 0xFF 0xD8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        Drawable icon = main.upload_button3.getDrawable();
        // A result carrying the bitmap in the "data" extra instead of a Uri; the slot's icon must
        // then be replaced.
        pick(main, main.upload_button3, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !main.image_three.isEmpty());
        waitFor(() -> main.upload_button3.getDrawable() != null && main.upload_button3.getDrawable() != icon);

        main.send_button.performClick();
        Intent send = next(main);
        assertEquals("SendPage", pageOf(send));
        assertEquals(DEVICE_ID, send.getStringExtra("id"));
        assertEquals(main.image_two, send.getStringExtra("image_two"));
        assertEquals(main.image_three, send.getStringExtra("image_three"));
        // The first slot was never filled, so its extra is absent, not empty.
        assertNull(send.getStringExtra("image_one"));

        // This button replaces all three images with names matching fn00 followed by two digits.
        main.findViewById(R.id.for_me_btn).performClick();
        for (String image : new String[]{main.image_one, main.image_two, main.image_three}) {
            assertTrue(image.matches("fn00\\d\\d"));
        }
    }

    @Test
    public void giftButtonSharesTheReferralCode() throws Exception {
        notFirstStartToday();
        MainActivity main = open(MainActivity.class);
        waitFor(() -> main.shareButton.getVisibility() == View.VISIBLE);

        main.shareButton.performClick();
        // The share URL arrives from the backend before the referral dialog can share it.
        waitFor(() -> main.shareURL != null);
        Dialog refCode = dialog();
        refCode.findViewById(R.id.share_button).performClick();

        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject code = new JSONObject(call("getrefcode.php", "uuid", DEVICE_ID));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the backend's message, a newline, then its URL.
        assertEquals(code.getString("message") + "\n" + code.getString("url"), share.getStringExtra(Intent.EXTRA_TEXT));
        refCode.findViewById(R.id.close_refcode_dialog).performClick();
        assertFalse(refCode.isShowing());
    }
}
