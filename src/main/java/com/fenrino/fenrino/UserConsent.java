/*
 * Shows a consent form as a dialog, building it lazily on the first call. If the form is already
 * loaded it is shown at once; otherwise loading starts and the loaded callback shows it.
 */
package com.fenrino.fenrino;

import android.app.Activity;
import android.content.Context;

import com.ralrero.consent.Consent;
import com.ralrero.consent.ConsentForm;
import com.ralrero.consent.ConsentFormListener;
import com.ralrero.consent.exception.ConsentManagerException;

public class UserConsent extends Activity {

    private ConsentForm consentForm;

    /**
     * The form is built with the context from the first call and kept, so later calls reuse it
     * even if they pass a different context.
     */
    public void showConsentForm(Context context) {
        if (consentForm == null) {
            consentForm = new ConsentForm.Builder(context)
                    .withListener(new ConsentFormListener() {

                        @Override
                        public void onConsentFormLoaded() {
                            consentForm.showAsDialog();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was opened
                        }

                        @Override
                        public void onConsentFormClosed(Consent consent) {
                            // Consent form was closed
                        }

                        @Override
                        public void onConsentFormError(ConsentManagerException error) {
                            // Consent form error
                        }
                    }).build();
        }
        if (consentForm.isLoaded()) {
            consentForm.showAsDialog();
        } else {
            consentForm.load();
        }
    }
}
