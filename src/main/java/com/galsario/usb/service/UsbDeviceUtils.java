/*
 * Static helpers that turn an Android UsbDevice into identifiers, class checks, speed strings and
 * model builders; the only shared state is the logger and the SUPPORTED_CLASSES table. getUsbSpeed
 * is the main speed path: it returns "0" on kernels reported as 4.13 or later, otherwise probes
 * sysfs through getSpeedFromSysfs, then falls back to fixed VID, PID and product-name rules.
 * getSpeedFromDescriptors is a separate speed path that needs an already open connection.
 * isSupportedDevice and matchesClasses use getInterfaceClasses and containsClass to test device or
 * interface classes against a list. toGalsarioDevice, toDeviceInfo and describeDevice all reuse
 * getHardwareId and getSerialId.
 */
package com.galsario.usb.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that read identity, class and speed data from Android UsbDevice objects and map
 * them onto the com.galsario.usb model types.
 */
public class UsbDeviceUtils {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Usb");

    public static String getUsbSpeed(UsbDevice device) {

        // A supported kernel returns "0" at once, before any sysfs probing or heuristics, so on
        // such kernels callers never get a measured speed from this method.
        boolean isKernelVersionSupported = isKernelVersionSupported();
        if (isKernelVersionSupported) {
            return "0";
        }

        // Get usb device speed from sysfs
        String speed = getSpeedFromSysfs(device);
        // An empty result means no probed sysfs directory named this device; only then are the
        // fixed rules below used, and if none match, the empty string is returned.
        if (speed.isEmpty()) {
            // Here rely on the best judgment
            // according to VID, PID and product name
            if (device.getVendorId() == 1118 &&
                    (device.getProductId() == 0x2fe ||
                            device.getProductId() == 0x2de)) {
                // Speeds are strings in Mb/s; e.g. vendor 1118 with product 0x2fe lands here and
                // reports "480" without any sysfs data.
                speed = "480";
            } else {
                String productName = device.getProductName();
                // A null product name becomes "" and lowercasing makes the substring tests
                // case-insensitive; e.g. vendor 1133 named "USB Receiver" becomes "usb receiver",
                // matches "receiver" and yields "12".
                productName = (productName == null ? "" : productName).toLowerCase();
                if (
                        (device.getVendorId() == 1133 &&
                                (productName.contains("wheel") ||
                                        productName.contains("headset") ||
                                        productName.contains("receiver")
                                )) ||
                        device.getVendorId() == 1103 ||
                        device.getVendorId() == 1130 ||
                        device.getVendorId() == 2190 ||
                        productName.contains("bcm") ||
                        productName.contains("bluetooth") ||
                        productName.contains("xbox") ||
                        device.getVendorId() == 0xa12) {
                    // judge these devices as 12Mb/s
                    speed = "12";
                }
            }
        }

        return speed;
    }

    /**
     * Upper-case hex of vendor ID, product ID and device ID padded to 4, 4 and 8 digits; e.g.
     * vendor 0x1234, product 0xABCD, device ID 1002 give "1234ABCD000003EA". A null device gives
     * null.
     */
    public static String getHardwareId(UsbDevice device) {
        if (device == null) return null;
        return String.format("%04X%04X%08X", device.getVendorId(), device.getProductId(), device.getDeviceId());
    }

    public static int[] getInterfaceClasses(UsbDevice device) {
        if (device == null) return new int[0];
        final int interfaceCount = device.getInterfaceCount();
        if (interfaceCount <= 0) {
            return new int[0];
        } else {
            final int[] interfaceClasses = new int[interfaceCount];
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface ui = device.getInterface(i);
                // One slot per interface in index order; a null interface is stored as -1, which
                // matches nothing in containsClass unless the list itself holds -1.
                interfaceClasses[i] = (ui != null) ? ui.getInterfaceClass() : -1;
            }
            return interfaceClasses;
        }
    }

    /**
     * Waits for "uname -r" to exit, then takes the first line of stdout on exit code 0 or of
     * stderr otherwise; any exception is returned as a string starting "ERROR: ", so callers must
     * inspect the text to tell a failure from output.
     */
    public static String getKernelVersion() {
        try {
            Process process = Runtime.getRuntime().exec("uname -r");
            InputStream inputStream;
            if (process.waitFor() == 0) {
                inputStream = process.getInputStream();
            } else {
                inputStream = process.getErrorStream();
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 256);
            String ret = bufferedReader.readLine();
            bufferedReader.close();
            return ret;
        } catch (Exception ex) {
            return "ERROR: " + ex.getMessage();
        }
    }

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(final Context context, final ApplicationInfo ai) {
        // The result is ANDROID_ID prefixed with "an"; string concatenation turns a null id into
        // "annull".
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "an" + aid;
    }

    public static String getSerialId(UsbDevice device) {
        if (device == null) return null;
        // getSerialNumber can throw SecurityException; that case is logged at trace level and
        // returned as null, the same value a device with no serial gives.
        try {
            return device.getSerialNumber();
        } catch (SecurityException ex) {
            LOG.trace("getDeviceSerialId exception:{}\n", ex.getMessage());
            return null;
        }
    }

    public static String getSpeedFromDescriptors(UsbDeviceConnection connection) {
        String speed = "480"; // set usb2.0 as default;

        // On API 23 and later, byte 3 of the raw device descriptor is the high byte of bcdUSB: 1
        // gives "12", 3 gives "5000", and anything else, including 2, keeps "480". Below API 23
        // the descriptors are not read at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            byte[] rawDescriptors = connection.getRawDescriptors();
            if (rawDescriptors[3] == 1) {
                speed = "12"; // usb1.1
            } else if (rawDescriptors[3] == 3) {
                speed = "5000"; // usb3.0
            }
        }
        return speed;
    }

    /**
     * Classes accepted by isSupportedClass and isSupportedDevice. The array is public and mutable,
     * so changing an element changes what both methods accept for every caller.
     */
    public static final int[] SUPPORTED_CLASSES = new int[]{
            UsbConstants.USB_CLASS_HID,
            UsbConstants.USB_CLASS_PRINTER,
            UsbConstants.USB_CLASS_CSCID,
            UsbConstants.USB_CLASS_MASS_STORAGE
    };

    public static boolean isSupportedClass(int usbClass) {
        return containsClass(usbClass, SUPPORTED_CLASSES);
    }

    public static boolean containsClass(int usbClass, int[] list) {
        // Linear scan; a null or empty list matches nothing.
        if (list == null) return false;
        for (final int item : list) {
            if (usbClass == item) return true;
        }
        return false;
    }

    /**
     * check if device's class is one of the supported classes
     */
    public static boolean isSupportedDevice(UsbDevice device) {
        return matchesClasses(device, SUPPORTED_CLASSES);
    }

    public static boolean matchesClasses(UsbDevice device, int[] classes) {
        if (device == null) return false;
        final int dev_class = device.getDeviceClass();
        // A per-interface device matches if any single interface does; e.g. interfaces classed HID
        // and vendor-specific match SUPPORTED_CLASSES through the HID one. Any other device class
        // is checked alone and its interfaces are ignored.
        if (dev_class == UsbConstants.USB_CLASS_PER_INTERFACE) {
            final int[] if_classes = getInterfaceClasses(device);
            for (final int if_class : if_classes) {
                if (containsClass(if_class, classes)) return true;
            }
        } else {
            return containsClass(dev_class, classes);
        }
        return false;
    }

    /**
     * check if device's class is vendor specific
     */
    public static boolean isVendorSpecific(UsbDevice device) {
        // Checks only the device-level class, so a per-interface device is not reported here even
        // if every interface is vendor specific.
        return device != null && UsbConstants.USB_CLASS_VENDOR_SPEC == device.getDeviceClass();
    }

    public static boolean isKernelVersionSupported() {
        // true if kernel version is 4.13 or later
        boolean isKernelVersionSupported = false;
        String osVersion = System.getProperty("os.version"); // format looks like this: 4.9.65-g107fd44c9963
        // The first two dot-separated fields are parsed as integers; e.g. "4.9.65-g107fd44c9963"
        // gives 4 and 9, below 4.13, so false, while "5.4.0" gives true.
        StringTokenizer st = new StringTokenizer(osVersion, ".");
        if (st.hasMoreTokens()) {
            int majorVersionNumber = Integer.parseInt(st.nextToken()); // major version number
            if (st.hasMoreTokens()) {
                int minorVersionNumber = Integer.parseInt(st.nextToken()); // minor version number
                if (majorVersionNumber > 4 || (majorVersionNumber == 4 && minorVersionNumber >= 13))
                    isKernelVersionSupported = true;
            }
        }

        return isKernelVersionSupported;
    }

    /**
     * get usb speed from Driver.
     */
    public static String getSpeedFromSysfs(UsbDevice device) {

        // deviceName format "/dev/bus/usb/001/002"
        String deviceName = device.getDeviceName();
        deviceName = deviceName.substring(deviceName.indexOf("usb")); // deviceName "usb/001/002"
        BufferedReader br;
        BufferedReader br_speed;
        // Stays "" when no probed directory matches, which getUsbSpeed treats as unknown.
        String speed = "";
        String line;
        boolean flag = false;
        // Probes sysfs names "i-j" and "i-j.k" for buses 1 to 3, ports 1 to 4 and sub-ports 1 to
        // 4, where subPort == 0 means no sub-port. That is at most 60 directories, and devices outside
        // this range are never found.
        for (int i = 1; i < 4; i++) {
            for (int j = 1; j < 5; j++) {
                for (int subPort = 0; subPort < 5; subPort++) {
                    try {
                        // E.g. i=1, j=2, subPort=3 opens "/sys/bus/usb/devices/1-2.3/uevent", and
                        // subPort 0 opens "1-2/uevent"; a missing directory throws into the empty
                        // catch and probing moves on to the next name.
                        br = new BufferedReader(new FileReader("/sys/bus/usb/devices/" + i + "-" + j + ((subPort == 0) ? "" : "." + subPort) + "/uevent"));
                        line = br.readLine();
                        while (line != null) {
                            // The shortened name is matched as a substring of each uevent line, so
                            // any line holding "usb/001/002" identifies this directory.
                            if (line.contains(deviceName)) {
                                flag = true;
                                // Only the first line of the matching directory's speed file is
                                // kept; flag then ends all three loops so no later directory is
                                // read.
                                br_speed = new BufferedReader(new FileReader("/sys/bus/usb/devices/" + i + "-" + j + ((subPort == 0) ? "" : "." + subPort) + "/speed"));
                                try {
                                    speed = br_speed.readLine();
                                } finally {
                                    br_speed.close();
                                }
                                break;
                            }
                            line = br.readLine();
                        }
                        br.close();
                    } catch (Exception e) {
                    }
                    if (flag)
                        break;
                }
                if (flag)
                    break;
            }
            if (flag)
                break;
        }
        return speed;
    }

    /**
     * Every field comes from UsbDevice getters except serial, bcdDevice and bcdUsb, fixed at null
     * and 0, with hostV2 set true and ableToAccess false; vendorName and manufacturer both take
     * getManufacturerName.
     */
    public static com.galsario.usb.UsbDevice toGalsarioDevice(UsbDevice device) {
        if (device == null) return null;
        return (new com.galsario.usb.UsbDevice.Builder())
                .vendorId(device.getVendorId())
                .productId(device.getProductId())
                .vendorName(device.getManufacturerName())
                .productName(device.getProductName())
                .serial(null)
                .serialId(UsbDeviceUtils.getSerialId(device))
                .hardwareId(UsbDeviceUtils.getHardwareId(device))
                .clazz(device.getDeviceClass())
                .subClazz(device.getDeviceSubclass())
                .protocol(device.getDeviceProtocol())
                .bcdDevice(0)
                .bcdUsb(0)
                .interfaceCount(device.getInterfaceCount())
                .configurationCount(device.getConfigurationCount())
                .hostV2(true)
                .ableToAccess(false)
                .manufacturer(device.getManufacturerName())
                .build();
    }

    /**
     * One-line log string with IDs in lower-case hex; a null device gives "" rather than null, and
     * getSerialId may log at trace while it runs.
     */
    public static String describeDevice(UsbDevice device) {
        if (device != null) {
            return "UsbDevice{" +
                    "vendorId=" + String.format("0x%04x", device.getVendorId()) +
                    ", productId=" + String.format("0x%04x", device.getProductId()) +
                    ", hardwareId=" + getHardwareId(device) +
                    ", vendorName=" + device.getManufacturerName() +
                    ", productName=" + device.getProductName() +
                    ", serialId=" + getSerialId(device) +
                    ", clazz=" + device.getDeviceClass() +
                    ", subClazz=" + device.getDeviceSubclass() +
                    '}';
        } else {
            return "";
        }
    }

    /**
     * Returns an unbuilt Builder in the DETACHED state, so the caller finishes it. Unlike
     * toGalsarioDevice, serial here holds getSerialId.
     */
    public static com.galsario.usb.DeviceInfo.Builder toDeviceInfo(UsbDevice device) {
        // A null device gives null, so callers must check before finishing the builder.
        if (device == null) return null;
        return new com.galsario.usb.DeviceInfo.Builder()
                .clazz(device.getDeviceClass())
                .productId(device.getProductId())
                .vendorId(device.getVendorId())
                .productName(device.getProductName())
                .vendorName(device.getManufacturerName())
                .hardwareId(UsbDeviceUtils.getHardwareId(device))
                .serial(UsbDeviceUtils.getSerialId(device))
                .state(UsbDeviceStatus.State.DETACHED);
    }

    /**
     * Copies serial rather than serialId, so a device built by toGalsarioDevice yields a null
     * serial here.
     */
    public static com.galsario.usb.DeviceInfo.Builder toDeviceInfoCopy(com.galsario.usb.UsbDevice device) {
        // Reads the model's public fields directly, with the same null-in, null-out rule as
        // toDeviceInfo.
        if (device == null) return null;
        return new com.galsario.usb.DeviceInfo.Builder()
                .clazz(device.clazz)
                .productId(device.productId)
                .vendorId(device.vendorId)
                .productName(device.productName)
                .vendorName(device.vendorName)
                .hardwareId(device.hardwareId)
                .serial(device.serial)
                .state(UsbDeviceStatus.State.DETACHED);
    }
}
