// Stand-in for the consent SDK's ConsentInfoUpdateListener: a small working replacement written
// for this project's build, not the vendor's code.
package com.ralrero.consent;

import com.ralrero.consent.exception.ConsentManagerException;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(Consent consent);

    void onFailedToUpdateConsentInfo(ConsentManagerException e);
}
