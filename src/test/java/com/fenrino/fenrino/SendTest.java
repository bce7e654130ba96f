package com.fenrino.fenrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.revenuecat.purchases.Purchases;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppTest {

    static SendPage sendPage(String credit) {
        call("updateprofile.php", "name", "Ayşe", "surname", "Yılmaz", "gender", "Kadın",
                "relationship", "Evli", "dateofbirth", "01-01-1990", "uuid", DEVICE_ID);
        prefs().edit().putString("credit", credit).apply();
        SendPage page = open(SendPage.class, "id", DEVICE_ID, "image_one", "fn0007");
        waitFor(() -> page.dateTextView.getText().toString().equals("01-01-1990"));
        return page;
    }

    static void popup(SendPage page, int button) {
        page.send_fortune.performClick();
        page.dialog.findViewById(button).performClick();
    }

    @Test
    public void sendingWithCreditOrdersTheReadingAndOpensSuccess() throws Exception {
        SendPage page = sendPage("1");
        assertEquals("Ayşe", page.firstname_field.getText().toString());
        assertEquals("Evli", page.spinner_relation.getSelectedItem());

        popup(page, R.id.popup_send_fortune);

        Intent success = next(page);
        assertEquals("SuccessPage", pageOf(success));
        assertEquals("Ayşe", success.getStringExtra("username"));
        assertTrue(page.isFinishing());
        waitFor(() -> orders().length() == 1);
        assertEquals(0, orders().getJSONObject(0).getInt("isQuestion"));
        assertEquals("0", user().getString("credit"));
    }

    @Test
    public void birthDatePickerStopsFourteenYearsAgo() {
        SendPage page = sendPage("1");
        page.dateTextView.performClick();
        DatePickerDialog picker = (DatePickerDialog) alert();
        picker.getDatePicker().updateDate(2024, 5, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -14);
        assertEquals(String.format("%1$td-%1$tm-%1$tY", latest), page.dateTextView.getText().toString());
    }

    @Test
    public void withoutCreditTheFirstCreditIsBoughtOnlyWhenPaid() throws Exception {
        SendPage page = sendPage("0");
        popup(page, R.id.popup_send_fortune);
        assertTrue(page.loading_dialog.isShowing());
        settle();
        assertFalse(page.loading_dialog.isShowing());
        assertFalse(page.isFinishing());
        assertEquals("Ayşe", page.firstname_field.getText().toString());
        assertEquals(0, orders().length());

        Purchases.paid = true;
        popup(page, R.id.popup_send_fortune);
        assertEquals("SuccessPage", pageOf(next(page)));
        waitFor(() -> orders().length() == 1);
        waitFor(() -> user().optString("ispaid").equals("1"));
        assertEquals("1", user().getString("credit"));
    }

    @Test
    public void missingFieldsAndServerFailureAreReported() {
        SendPage page = sendPage("1");
        page.firstname_field.setText(" ");
        popup(page, R.id.popup_send_fortune);
        assertEquals("Bilgiler Eksik", shadowOf(alert()).getTitle().toString());
        popup(page, R.id.popup_special_button);
        assertEquals("Devam edebilmek için tüm alanları doldurmalısın", alertMessage());

        backend.stop(0);
        SendPage offline = open(SendPage.class, "id", DEVICE_ID);
        settle();
        offline.send_fortune.performClick();
        assertTrue(alertMessage().startsWith("Sizlere daha iyi bir hizmet sunabilmek için küçük bir bakım"));
    }

    static AskQuestion askFromSendPage() {
        SendPage page = sendPage("1");
        popup(page, R.id.popup_special_button);
        Intent ask = next(page);
        assertEquals("Ayşe", ask.getStringExtra("firstname"));
        AskQuestion question = org.robolectric.Robolectric.buildActivity(AskQuestion.class, ask).setup().get();
        question.spinner_job.setSelection(3);
        question.ask_que_area.setText("İşim ne olacak?");
        return question;
    }

    @Test
    public void specialQuestionWithSixCreditsIsSent() throws Exception {
        call("buycredit.php", "cr", "5", "uuid", DEVICE_ID);
        AskQuestion question = askFromSendPage();
        waitFor(() -> "6".equals(question.sharedCredit));

        question.send_question.performClick();

        Intent success = next(question);
        assertEquals(1, success.getIntExtra("fromAskQuestion", 0));
        JSONObject order = orders().getJSONObject(0);
        assertEquals(1, order.getInt("isQuestion"));
        assertEquals("MESLEK Öğrenci İşim ne olacak?", order.getString("question"));
        assertEquals("0", user().getString("credit"));
    }

    @Test
    public void specialQuestionThatIsNotAcceptedOrNotSentIsReported() {
        call("buycredit.php", "cr", "5", "uuid", DEVICE_ID);
        AskQuestion question = askFromSendPage();
        waitFor(() -> "6".equals(question.sharedCredit));
        backend.removeContext("/");
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        question.send_question.performClick();
        waitFor(() -> NOT_SENT.equals(alertMessage()));
        AlertDialog rejected = alert();
        rejected.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !question.loading_dialog.isShowing());
        assertNull(shadowOf(question).getNextStartedActivity());

        backend.stop(0);
        question.send_question.performClick();
        waitFor(() -> alert() != rejected && NOT_SENT.equals(alertMessage()));
        assertNull(shadowOf(question).getNextStartedActivity());
    }

    @Test
    public void specialQuestionRulesAndPurchase() throws Exception {
        AskQuestion question = askFromSendPage();
        question.ask_que_area.setText("");
        question.send_question.performClick();
        assertEquals("Doğru bir yorum için tüm alanları doldurmalısın!", alertMessage());
        question.ask_que_area.setText("Aşk?");
        question.spinner_job.setSelection(0);
        question.send_question.performClick();
        assertEquals("Doğru bir yorum için tüm alanları doldurmalısın!", alertMessage());

        question.spinner_job.setSelection(1);
        settle();
        question.send_question.performClick();
        settle();
        assertFalse(question.loading_dialog.isShowing());
        assertEquals(0, orders().length());

        Purchases.paid = true;
        question.send_question.performClick();
        assertEquals("SuccessPage", pageOf(next(question)));
        waitFor(() -> orders().length() == 1);
        assertEquals("1", user().getString("credit"));
    }

    @Test
    public void successPageShowsTheAdStoresTheNameAndRefreshesCredit() {
        MainActivity main = open(MainActivity.class);
        Appodeal.initialize(main, "key", Appodeal.INTERSTITIAL, true);
        settle();
        prefs().edit().putString("credit", "5").apply();

        SuccessPage success = open(SuccessPage.class, "id", DEVICE_ID, "username", "Ayşe");

        Dialog ad = dialog();
        assertTrue(ad.isShowing() && withText(ad, "Reklam") != null);
        waitFor(() -> success.credit_button.getText().toString().equals("1"));
        assertEquals("Ayşe", prefs().getString("username", null));
        success.findViewById(R.id.speed_up_btn).performClick();
        assertEquals("SubscribePage", pageOf(next(success)));
    }

    @Test
    public void premiumAndSpecialReadingsGetTheirOwnTextsAndNoAd() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.for_me_btn).performClick();
        SendPage page = sendPage("1");
        Appodeal.initialize(main, "key", Appodeal.INTERSTITIAL, true);
        settle();
        prefs().edit().putInt("isPremiumUser", 1).apply();

        SuccessPage premium = open(SuccessPage.class, "id", DEVICE_ID);
        assertEquals(premium.getString(R.string.success_message_premium), premium.description.getText().toString());
        assertEquals(View.GONE, premium.findViewById(R.id.speed_up_btn).getVisibility());
        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));

        SuccessPage special = open(SuccessPage.class, "id", DEVICE_ID, "fromAskQuestion", 1);
        assertEquals(special.getString(R.string.special_fortune_text), special.description.getText().toString());
        assertEquals(special.getString(R.string.sf_note_text), special.note_text.getText().toString());
        special.ok_button.performClick();
        assertTrue(special.isFinishing());
        assertTrue(page.isFinishing());
        assertEquals("", main.image_one);
    }
}
