// Stand-in for the RevenueCat Purchases SDK interface ReceiveOfferingsListener: a small working
// replacement written for this project, not the vendor's code.
package com.revenuecat.purchases.interfaces;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsListener {
    void onReceived(@NonNull Offerings offerings);

    void onError(@NonNull PurchasesError error);
}
