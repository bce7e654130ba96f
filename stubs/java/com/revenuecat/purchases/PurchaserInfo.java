// Stand-in for the RevenueCat Purchases SDK class PurchaserInfo: a small working replacement
// written for this project, not the vendor's code. A snapshot of the user's entitlements.
package com.revenuecat.purchases;

public class PurchaserInfo {
    private final EntitlementInfos entitlements;

    PurchaserInfo(EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
