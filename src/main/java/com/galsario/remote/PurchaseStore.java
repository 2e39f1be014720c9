/*
 * Holds one shared purchase record as LiveData for observers, plus a flag that records whether a
 * price alert was shown. getInstance hands out one lazily created instance for the whole process,
 * not an instance scoped by a ViewModelProvider. Both save methods change fields of the current
 * PurchaseInfo in place and then call setValue, so observers are notified.
 */
package com.galsario.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.bean.PurchaseInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseStore extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private static PurchaseStore instance;

    /**
     * Starts with an empty PurchaseInfo, so observers of get() receive a value before any save.
     */
    private final MutableLiveData<PurchaseInfo> purchase = new MutableLiveData<>(new PurchaseInfo());

    private boolean priceAlertShown = false;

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
     * A null from getValue() is replaced by a new PurchaseInfo.
     */
    public synchronized void savePurchase(long purchasedTime, String sku) {
        PurchaseInfo info = purchase.getValue();
        if (info == null) {
            info = new PurchaseInfo();
        }
        // The object is changed before setValue, so observers already holding it see the new
        // fields at once; per LiveData rules, setValue must run on the main thread.
        info.setPurchasedTime(purchasedTime);
        info.setSku(sku);
        purchase.setValue(info);
    }

    public synchronized void saveAapState(boolean valid, long timeLeft) {
        PurchaseInfo info = purchase.getValue();
        if (info == null) {
            info = new PurchaseInfo();
        }
        info.setAapValid(valid);
        info.setTimeLeft(timeLeft);
        purchase.setValue(info);
    }

    public LiveData<PurchaseInfo> get() {
        return purchase;
    }
}
