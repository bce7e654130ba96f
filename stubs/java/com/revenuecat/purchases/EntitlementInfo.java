// Stand-in for the RevenueCat Purchases SDK class EntitlementInfo: a small working replacement
// written for this project, not the vendor's code. One entitlement and the product that grants it.
package com.revenuecat.purchases;

public class EntitlementInfo {
    final String identifier;
    final String productIdentifier;

    EntitlementInfo(String identifier, String productIdentifier) {
        this.identifier = identifier;
        this.productIdentifier = productIdentifier;
    }
}
