package com.galsario.remote.iap.common;

import java.util.Observable;

/**
 * Stand-in for the store's in-app purchase manager: there is no store here, so a refresh finds
 * no purchase and tells no observer.
 */
public class IapManager extends Observable {
    public static class Catalog {
        public enum Product {
            ANYWHERE_ACCESS_YEARLY("anywhere_access_yearly"),
            ANYWHERE_ACCESS_MONTHLY("anywhere_access_monthly");

            public final String id;

            Product(String id) {
                this.id = id;
            }
        }
    }

    private final Billing billing;

    public IapManager(Billing billing) {
        this.billing = billing;
    }

    /** Asks the store again for the products of the catalog; notifies only on a purchase. */
    public void refresh() {
        for (Catalog.Product product : Catalog.Product.values()) {
            if (billing.isPurchased(product.id)) {
                setChanged();
                notifyObservers(new BillResult(product.id, System.currentTimeMillis()));
            }
        }
    }
}
