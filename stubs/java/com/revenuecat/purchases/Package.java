// Stand-in for the RevenueCat Purchases SDK class Package: a small working replacement written
// for this project, not the vendor's code. A package of an offering, holding the store product.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {
    private final SkuDetails product;

    Package(SkuDetails product) {
        this.product = product;
    }

    public SkuDetails getProduct() {
        return product;
    }
}
