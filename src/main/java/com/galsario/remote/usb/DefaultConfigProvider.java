/*
 * Builds a fixed, broad USB filter: HID, printer, smart card and mass storage classes plus the HID
 * and card reader groups, regardless of settings. Settings only add a string filter from setting
 * 36 when given and non-null, so the no-argument form yields just the fixed part.
 */
package com.galsario.remote.usb;

import android.hardware.usb.UsbConstants;

import androidx.annotation.Nullable;

import com.galsario.remote.SettingsAccessor;

import config.UsbFilterConfig;

public class DefaultConfigProvider implements ConfigProvider {

    @Nullable
    private final SettingsAccessor settings;

    public DefaultConfigProvider() {
        this(null);
    }

    public DefaultConfigProvider(@Nullable SettingsAccessor settings) {
        this.settings = settings;
    }

    @Override
    public UsbFilterConfig get() {
        // A new config is built on every call, so changing a returned one does not affect later
        // calls.
        UsbFilterConfig des = new UsbFilterConfig();

        des.addClass(UsbConstants.USB_CLASS_HID)
                .addClass(UsbConstants.USB_CLASS_PRINTER)
                .addClass(UsbConstants.USB_CLASS_CSCID)
                .addClass(UsbConstants.USB_CLASS_MASS_STORAGE);
        UsbClassGroups.enable(des, UsbClassGroups.HID);
        UsbClassGroups.enable(des, UsbClassGroups.CARD_READER);

        if (settings != null) {
            String strValue = (String) settings.get(36);
            if (strValue != null) {
                UsbClassGroups.addStringFilter(des, strValue);
            }
        }
        return des;
    }
}
