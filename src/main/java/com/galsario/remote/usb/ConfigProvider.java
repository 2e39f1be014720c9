/*
 * Source of a USB filter config, either fixed defaults or per-session flag bits.
 */
package com.galsario.remote.usb;

import config.UsbFilterConfig;

public interface ConfigProvider {
    UsbFilterConfig get();
}
