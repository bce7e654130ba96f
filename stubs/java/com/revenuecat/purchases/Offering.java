// Stand-in for the RevenueCat Purchases SDK class Offering: a small working replacement written
// for this project, not the vendor's code. An offering is an ordered list of packages.
package com.revenuecat.purchases;

import java.util.List;

public class Offering {
    private final List<Package> availablePackages;

    Offering(List<Package> availablePackages) {
        this.availablePackages = availablePackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
