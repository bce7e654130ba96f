package com.fenrino.fenrino;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    @Test
    public void profileIsPrefilledAndUpdated() throws Exception {
        call("updateprofile.php", "name", "Ayşe", "surname", "Yılmaz", "gender", "Kadın",
                "relationship", "Evli", "dateofbirth", "01-01-1990", "uuid", DEVICE_ID);
        ProfilePage page = open(ProfilePage.class, "id", DEVICE_ID);
        waitFor(() -> page.firstname_field.getText().toString().equals("Ayşe"));
        assertEquals("Evli", page.spinner_relation.getSelectedItem());
        assertEquals(user().getString("mid"), prefs().getString("member_id", null));

        page.firstname_field.setText("Zeynep");
        page.spinner_gender.setSelection(2);
        page.update_profile.performClick();
        assertEquals("Zeynep", prefs().getString("username", null));
        waitFor(() -> alert() != null && "Güncelleme Başarılı".equals(shadowOf(alert()).getTitle().toString()));
        assertEquals("Zeynep", user().optString("name"));
        assertEquals("Erkek", user().getString("gender"));

        backend.stop(0);
        page.update_profile.performClick();
        waitFor(() -> LOAD_FAILED.equals(alertMessage()));
    }

    @Test
    public void promotionCodesAreCheckedOnce() throws Exception {
        String friend = "FN" + new org.json.JSONObject(call("register.php", "uuid", "friend")).getString("mid");
        ProfilePage page = open(ProfilePage.class, "id", DEVICE_ID);
        waitFor(() -> page.promotionLayout.getVisibility() == View.VISIBLE);
        page.usePromotionButton.performClick();
        Dialog codes = dialog();
        EditText code = codes.findViewById(R.id.code_textfield);
        View redeem = codes.findViewById(R.id.redeem_promotion);

        redeem.performClick();
        assertEquals("Lütfen referans kodunuzu girin.", alertMessage());
        code.setText("FN" + user().getString("mid"));
        redeem.performClick();
        waitFor(() -> "Hatalı kod girdiniz. Lütfen tekrar deneyin.".equals(alertMessage()));
        code.setText(friend);
        redeem.performClick();
        waitFor(() -> "Hediye krediniz yüklendi. İyi fallar...".equals(alertMessage()));
        waitFor(() -> page.credit_button.getText().toString().equals("2"));
        redeem.performClick();
        waitFor(() -> "Bu kod daha önce kullanılmış. Lütfen tekrar deneyin.".equals(alertMessage()));
    }

    @Test
    public void helpMailsTheDeviceOrMemberId() {
        ProfilePage first = open(ProfilePage.class, "id", DEVICE_ID);
        first.help.performClick();
        Intent mail = next(first);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@helpdesk.example?cc=&subject=FenriNo Destek (device-1)", mail.getData().toString().replace("%20", " "));

        waitFor(() -> prefs().contains("member_id"));
        ProfilePage later = open(ProfilePage.class, "id", DEVICE_ID);
        later.help.performClick();
        assertTrue(next(later).getData().toString().endsWith("(G-" + prefs().getString("member_id", "") + ")"));
        later.messages_button.performClick();
        assertEquals("MessagePage", pageOf(next(later)));
    }
}
