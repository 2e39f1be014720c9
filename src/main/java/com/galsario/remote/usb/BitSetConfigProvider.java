/*
 * Builds a USB filter config from session flag bits 12 to 15, each adding a device class, class
 * group or string filter, plus mass storage when setting 37 is on. One constructor supplies a
 * fixed product name, the other a SettingsAccessor. Only the settings form can add mass storage,
 * and for bit 15 a given product name is used in place of setting 36.
 */
package com.galsario.remote.usb;

import android.hardware.usb.UsbConstants;

import com.galsario.remote.SettingsAccessor;
import com.galsario.remote.session.SessionFlags;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import config.UsbFilterConfig;

public class BitSetConfigProvider implements ConfigProvider {
    private final Logger logger = LoggerFactory.getLogger("ST-USB");

    private final BitSet bits;
    private final String productName;
    private final SettingsAccessor settings;

    public BitSetConfigProvider(BitSet bits, String productName) {
        this.bits = bits;
        this.settings = null;
        this.productName = productName;
    }

    public BitSetConfigProvider(BitSet bits, SettingsAccessor settings) {
        this.bits = bits;
        this.settings = settings;
        this.productName = null;
    }

    @Override
    public UsbFilterConfig get() {
        UsbFilterConfig des = new UsbFilterConfig();

        if (settings != null && (Boolean) settings.get(37)) {
            des.addClass(UsbConstants.USB_CLASS_MASS_STORAGE);
        }

        // Flags are read with default false, so an unset bit adds nothing; with no bits set the
        // config holds at most the mass storage class.
        final int[] bitFlags = new int[] {12, 13, 14, 15};
        for (int bitFlag : bitFlags) {
            if (!SessionFlags.get(bits, bitFlag, false)) {
                continue;
            }

            switch (bitFlag) {
                case 12:
                    des.addClass(UsbConstants.USB_CLASS_HID);
                    UsbClassGroups.enable(des, UsbClassGroups.HID);
                    break;
                case 13:
                    des.addClass(UsbConstants.USB_CLASS_PRINTER);
                    break;
                case 14:
                    des.addClass(UsbConstants.USB_CLASS_CSCID);
                    UsbClassGroups.enable(des, UsbClassGroups.CARD_READER);
                    break;
                case 15:
                    // Bit 15 with neither a product name nor a non-null setting 36 adds no string
                    // filter.
                    if (productName != null) {
                        UsbClassGroups.addStringFilter(des, productName);
                    } else if (settings != null) {
                        String strValue = (String) settings.get(36);
                        if (strValue != null) {
                            UsbClassGroups.addStringFilter(des, strValue);
                        }
                    }
                    break;
            }
        }
        return des;
    }
}
