// Stand-in for the RevenueCat Purchases SDK class EntitlementInfos: a small working replacement
// written for this project, not the vendor's code. The active entitlements by identifier.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> active;

    EntitlementInfos(Map<String, EntitlementInfo> active) {
        this.active = active;
    }

    public Map<String, EntitlementInfo> getActive() {
        return active;
    }
}
