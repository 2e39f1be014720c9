package com.galsario.remote.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A USB redirection rule of an account: the device (vendor, product, serial) whose attach is
 * redirected, under the device key it was registered for.
 */
@Entity(tableName = "usb_rule", primaryKeys = {"userId", "id"})
public class AccountEntity2 {
    @NonNull
    public String userId = "";
    /** The rule key (vendor:product:serial). */
    @NonNull
    public String id = "";
    public String deviceKey;
    public int vendorId;
    public int productId;
    public String serial;
}
