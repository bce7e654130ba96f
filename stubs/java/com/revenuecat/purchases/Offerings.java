// Stand-in for the RevenueCat Purchases SDK class Offerings: a small working replacement written
// for this project, not the vendor's code. The offerings by identifier; null for an unknown one.
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {
    private final Map<String, Offering> all;

    Offerings(Map<String, Offering> all) {
        this.all = all;
    }

    public Offering get(String identifier) {
        return all.get(identifier);
    }

    public Offering getOffering(String identifier) {
        return all.get(identifier);
    }
}
