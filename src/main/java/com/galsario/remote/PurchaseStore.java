package com.galsario.remote;

import androidx.lifecycle.V_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.z0_2;

import com.galsario.remote.bean.PurchaseInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseStore extends z0_2 {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private static PurchaseStore instance;

    private final b0_2<PurchaseInfo> purchase = new b0_2<>(new PurchaseInfo());

    private boolean priceAlertShown = false;

    /**
     * Created on the first call. Synchronized so concurrent first calls share one instance.
     */
    public synchronized static PurchaseStore getInstance() {
        if (instance == null) {
            instance = new PurchaseStore();
        }
        return instance;
    }

    public boolean getPriceAlertShown() {
        return priceAlertShown;
    }

    public void setPriceAlertShown(boolean hasShowedPriceAlert) {
        this.priceAlertShown = hasShowedPriceAlert;
    }

    /**
     * Synchronized with saveAapState so their read, update and write of purchase never interleave.
     * A null from f() is replaced by a new PurchaseInfo.
     */
    public synchronized void savePurchase(long purchasedTime, String sku) {
        PurchaseInfo info = purchase.f();
        if (info == null) {
            info = new PurchaseInfo();
        }
        info.setPurchasedTime(purchasedTime);
        info.setSku(sku);
        purchase.o(info);
    }

    public synchronized void saveAapState(boolean valid, long timeLeft) {
        PurchaseInfo info = purchase.f();
        if (info == null) {
            info = new PurchaseInfo();
        }
        info.setAapValid(valid);
        info.setTimeLeft(timeLeft);
        purchase.o(info);
    }

    public V_2<PurchaseInfo> get() {
        return purchase;
    }
}
