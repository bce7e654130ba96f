// Stand-in for the RevenueCat Purchases SDK class PurchasesError: a small working replacement
// written for this project, not the vendor's code.
package com.revenuecat.purchases;

public class PurchasesError {
    private final String message;

    PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
