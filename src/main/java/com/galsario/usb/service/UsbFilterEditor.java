/*
 * Editing contract for a USB filter made of a class list, a whitelist and a blacklist of
 * vendor/product pairs. Every mutator returns the editor so that calls can be chained.
 * UsbSupportFilter implements this interface.
 */
package com.galsario.usb.service;

import config.UsbFilterConfig;

import java.util.Collection;
import java.util.List;

/**
 *  Interface for editing the criteria used to filter USB devices.
 */
public interface UsbFilterEditor {

    List<Integer> getClasses();

    UsbFilterEditor addBlacklist(int vid, int pid);

    UsbFilterEditor setBlacklist(Collection<UsbFilterConfig.UsbIdPair> blacklist);

    List<UsbFilterConfig.UsbIdPair> getBlacklist();

    UsbFilterEditor applyConfig(UsbFilterConfig config);

    UsbFilterEditor removeWhitelist(int vid, int pid);

    UsbFilterEditor setWhitelist(Collection<UsbFilterConfig.UsbIdPair> whitelist);

    UsbFilterEditor clearWhitelist();

    List<UsbFilterConfig.UsbIdPair> getWhitelist();

    UsbFilterEditor setClasses(Collection<Integer> classes);

    UsbFilterEditor addWhitelist(int vid, int pid);
}
