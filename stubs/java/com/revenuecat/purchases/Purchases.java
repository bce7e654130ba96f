// Stand-in for the RevenueCat Purchases SDK (4.x surface) class Purchases: a small working
// replacement written for this project, not the vendor's code. It sells from its own catalogue
// of billing 4 SkuDetails and makes real billing 4 Purchase objects; no store is contacted.
// Unpaid unless a test sets Purchases.paid: then purchases complete, and a subscription makes
// the entitlement "premium" active on the shared instance. Answers arrive on the main looper.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Entitlements live only in this object's memory and each configure call builds a fresh instance,
 * so earlier grants are dropped, whereas the real SDK fetches offerings and customer info from its
 * backend.
 */
public class Purchases {
    /** Set only by a test: when true, purchases are paid. */
    public static boolean paid;

    private static boolean debugLogsEnabled;
    private static Purchases sharedInstance;

    private final String appUserID;
    private final Offerings offerings;
    private final Map<String, EntitlementInfo> activeEntitlements = new HashMap<>();

    private Purchases(String appUserID) {
        this.appUserID = appUserID;
        Map<String, Offering> all = new HashMap<>();
        all.put("credits", offering(
                product("credit_1", "inapp", "₺14,99", 14990000L, "1 Kredi", null),
                product("credit_3", "inapp", "₺39,99", 39990000L, "3 Kredi", null),
                product("credit_6", "inapp", "₺74,99", 74990000L, "6 Kredi", null),
                product("credit_10", "inapp", "₺109,99", 109990000L, "10 Kredi", null)));
        all.put("special_fortunes", offering(
                product("special_standard", "inapp", "₺89,99", 89990000L, "Özel Soru", null),
                product("special_premium", "inapp", "₺59,99", 59990000L, "Özel Soru Premium", null)));
        all.put("rc_weekly_premium", offering(
                product("premium_weekly", "subs", "₺29,99", 29990000L, "Haftalık Premium", "P1W")));
        all.put("rc_monthly_premium", offering(
                product("premium_monthly", "subs", "₺79,99", 79990000L, "Aylık Premium", "P1M")));
        all.put("rc_annual_premium", offering(
                product("premium_annual", "subs", "₺499,99", 499990000L, "Yıllık Premium", "P1Y")));
        this.offerings = new Offerings(all);
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    public static Purchases configure(Context context, String apiKey, String appUserID) {
        sharedInstance = new Purchases(appUserID);
        log("configured for " + appUserID);
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        PurchaserInfo info = purchaserInfo();
        post(() -> listener.onReceived(info));
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        post(() -> listener.onReceived(offerings));
    }

    /**
     * Restoring only re-reads the in-memory entitlements, whereas the real SDK first syncs the
     * store's purchase history.
     */
    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        PurchaserInfo info = purchaserInfo();
        post(() -> listener.onReceived(info));
    }

    /**
     * No billing flow is opened and the activity supplies only its package name, whereas the real
     * SDK launches Google Play's purchase sheet.
     */
    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        SkuDetails product = packageToPurchase.getProduct();
        if (!paid) {
            log("purchase of " + product.getSku() + " not paid");
            PurchasesError error = new PurchasesError("The purchase of " + product.getSku() + " was not paid.");
            // userCancelled is always false here, so an unpaid attempt reads as a failed purchase,
            // never as one the user cancelled.
            post(() -> listener.onError(error, false));
            return;
        }
        Purchase purchase = purchase(activity.getPackageName(), product);
        if (product.getType().equals("subs")) {
            activeEntitlements.put("premium", new EntitlementInfo("premium", product.getSku()));
        }
        PurchaserInfo info = purchaserInfo();
        log("purchase of " + product.getSku() + " paid, token " + purchase.getPurchaseToken());
        post(() -> listener.onCompleted(purchase, info));
    }

    private PurchaserInfo purchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(new HashMap<>(activeEntitlements)));
    }

    private Purchase purchase(String packageName, SkuDetails product) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(product.getSku()));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 1);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", appUserID);
            json.put("acknowledged", false);
            json.put("autoRenewing", product.getType().equals("subs"));
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Offering offering(Package... packages) {
        return new Offering(new ArrayList<>(Arrays.asList(packages)));
    }

    private static Package product(String sku, String type, String price, long micros, String title, String period) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("price", price);
            json.put("price_amount_micros", micros);
            json.put("price_currency_code", "TRY");
            json.put("title", title);
            json.put("description", title);
            if (period != null) {
                json.put("subscriptionPeriod", period);
            }
            return new Package(new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void log(String message) {
        if (debugLogsEnabled) {
            Log.d("Purchases", message);
        }
    }
}
