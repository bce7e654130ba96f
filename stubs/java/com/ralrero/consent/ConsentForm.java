// Stand-in for the consent SDK's ConsentForm: a small working replacement written for this
// project's build, not the vendor's code. The form is a plain dialog with an accept ("Kabul Et",
// PERSONALIZED) and a refuse ("Reddet", NON_PERSONALIZED) button; the choice is stored through
// ConsentManager, the dialog closes and onConsentFormClosed gets the new Consent.
package com.ralrero.consent;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading always succeeds: load posts onConsentFormLoaded to the main looper and nothing here ever
 * reports onConsentFormError; showAsDialog does not check isLoaded, and opening and closing are
 * likewise reported later through that looper.
 */
public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    private ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            loaded = true;
            listener.onConsentFormLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAsDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Gizlilik");
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(context);
        message.setText("Size uygun reklamlar gösterebilmek için verilerinizi kullanmamıza izin veriyor musunuz?");
        layout.addView(message);

        Button accept = new Button(context);
        accept.setText("Kabul Et");
        accept.setOnClickListener(v -> choose(dialog, Consent.Status.PERSONALIZED));
        layout.addView(accept);

        Button refuse = new Button(context);
        refuse.setText("Reddet");
        refuse.setOnClickListener(v -> choose(dialog, Consent.Status.NON_PERSONALIZED));
        layout.addView(refuse);

        dialog.setContentView(layout);
        dialog.show();
        handler.post(listener::onConsentFormOpened);
    }

    private void choose(Dialog dialog, Consent.Status status) {
        ConsentManager manager = ConsentManager.getInstance(context);
        manager.storeStatus(status);
        dialog.dismiss();
        Consent consent = new Consent(manager.getConsentZone(), status);
        handler.post(() -> listener.onConsentFormClosed(consent));
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(context, listener);
        }
    }
}
