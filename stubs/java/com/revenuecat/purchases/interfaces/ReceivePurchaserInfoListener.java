// Stand-in for the RevenueCat Purchases SDK interface ReceivePurchaserInfoListener: a small
// working replacement written for this project, not the vendor's code.
package com.revenuecat.purchases.interfaces;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceivePurchaserInfoListener {
    void onReceived(@NonNull PurchaserInfo purchaserInfo);

    void onError(@NonNull PurchasesError error);
}
