// Stand-in for the Appodeal SDK class Appodeal: a small working replacement written for this
// project, not the vendor's code. Ad types are bit masks. initialize loads the given types whose
// auto-cache is on; cache loads an initialized type; a load reports Loaded. show of a loaded ad
// opens a plain dialog ("Reklam", close button "Kapat") and reports Shown; closing it reports
// Finished then Closed(true) for a rewarded video, Closed for an interstitial. All reports are
// posted on the main looper. State is static; reset() clears it (for tests).
package com.appodeal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;

    private static final double REWARD_AMOUNT = 1;
    private static final String REWARD_CURRENCY = "Kredi";

    private static int initialized;
    private static int autoCacheOff;
    private static int loaded;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initialized |= adTypes;
        for (int type : new int[]{INTERSTITIAL, REWARDED_VIDEO}) {
            if (has(adTypes, type) && !has(autoCacheOff, type)) {
                load(type);
            }
        }
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        if (autoCache) {
            autoCacheOff &= ~adTypes;
        } else {
            autoCacheOff |= adTypes;
        }
    }

    public static void disableLocationPermissionCheck() {
        // The stand-in never asks for location, so there is nothing to turn off.
    }

    public static void cache(Activity activity, int adTypes) {
        for (int type : new int[]{INTERSTITIAL, REWARDED_VIDEO}) {
            if (has(adTypes, type) && has(initialized, type)) {
                load(type);
            }
        }
    }

    public static boolean isLoaded(int adTypes) {
        return has(loaded, adTypes);
    }

    public static boolean show(Activity activity, int adTypes) {
        boolean rewarded = adTypes == REWARDED_VIDEO;
        if (!has(loaded, adTypes)) {
            post(() -> {
                if (rewarded && rewardedVideoCallbacks != null) rewardedVideoCallbacks.onRewardedVideoShowFailed();
                if (!rewarded && interstitialCallbacks != null) interstitialCallbacks.onInterstitialShowFailed();
            });
            return false;
        }
        loaded &= ~adTypes;

        Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("Reklam");
        Button close = new Button(activity);
        close.setText("Kapat");
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        close.setOnClickListener(view -> {
            dialog.dismiss();
            post(() -> {
                if (rewarded && rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_CURRENCY);
                    rewardedVideoCallbacks.onRewardedVideoClosed(true);
                }
                if (!rewarded && interstitialCallbacks != null) interstitialCallbacks.onInterstitialClosed();
            });
        });
        dialog.show();

        post(() -> {
            if (rewarded && rewardedVideoCallbacks != null) rewardedVideoCallbacks.onRewardedVideoShown();
            if (!rewarded && interstitialCallbacks != null) interstitialCallbacks.onInterstitialShown();
        });
        return true;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /** Clears all static state (initialized and loaded types, auto-cache, callbacks); for tests. */
    public static void reset() {
        initialized = 0;
        autoCacheOff = 0;
        loaded = 0;
        rewardedVideoCallbacks = null;
        interstitialCallbacks = null;
    }

    private static void load(int type) {
        loaded |= type;
        post(() -> {
            if (type == REWARDED_VIDEO && rewardedVideoCallbacks != null) rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            if (type == INTERSTITIAL && interstitialCallbacks != null) interstitialCallbacks.onInterstitialLoaded(false);
        });
    }

    private static boolean has(int mask, int types) {
        return (mask & types) == types;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
