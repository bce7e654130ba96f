/*
 * Holds app-wide static flags and listeners, plus the three consent codes stored under the
 * "userConsent" preference.
 */
package com.fenrino.fenrino;

class AppObjects {
    static boolean isAdsViewed = false;
    static ButtonClickListener listener;
    static ButtonClickListener sendPageListener;
    static final int GET_CONSENT = 0;
    static final int HAS_CONSENT = 1;
    static final int NO_CONSENT = 2;
    static boolean isFortuneRead = false;
}
