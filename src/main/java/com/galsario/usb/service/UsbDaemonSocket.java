/*
 * Sends device add and remove commands as text over a local socket in the abstract namespace,
 * opened once in the constructor. Each command is a single comma-separated UTF-8 write; addDevice
 * also attaches file descriptors to that write. If connecting fails, the socket stays null and
 * every command returns false. close() releases the socket.
 */
package com.galsario.usb.service;

import android.hardware.usb.UsbDevice;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbDaemonSocket implements Closeable {
    private final Logger LOGGER = LoggerFactory.getLogger("ST-USB-Daemon");
    /**
     * In the abstract namespace this name is not a filesystem path, so no socket file is involved.
     */
    static private final String SOCKET_NAME = "com.galsario.usb.service.localsocket";
    /**
     * Protocol for Local socket
     */
    static private final String ADD_DEVICE_CMD = "ADD_DEVICE";
    static private final String REMOVE_DEVICE_CMD = "REMOVE_DEVICE";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final LocalSocket socket;

    public UsbDaemonSocket() {
        this.socket = openSocket();
    }

    private LocalSocket openSocket() {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(SOCKET_NAME, LocalSocketAddress.Namespace.ABSTRACT));
        } catch (IOException e) {
            LOGGER.error("openLocalSocket exception:\n", e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
        return socket;
    }

    /**
     * Removes invisible and non-ASCII chars from input and removes any ',' char.
     *
     * @param input The string to be sanitized.
     * @return The sanitized string, or an empty string if {@code input} is null.
     */
    public static String sanitize(String input) {
        if (input == null) {
            return "";
        }

        return input
                .replaceAll(",", "")
                .replaceAll("[^\\x20-\\x7E]", "");
    }


    private boolean writeCommand(String cmd) {
        LocalSocket socket = this.socket;
        // socket is null when the constructor failed to connect.
        if (cmd == null || socket == null) {
            return false;
        }
        try {
            OutputStream os = socket.getOutputStream();
            os.write(cmd.getBytes(UTF8));
            os.flush();
        } catch (IOException e) {
            LOGGER.error("Send cmd \"{}\" , exception:{}", cmd, e.getMessage());
            return false;
        }
        return true;
    }

    public boolean addDevice(@NonNull UsbDevice device, String handle, FileDescriptor[] fdArr, byte[] descriptors) {
        LOGGER.trace("device:{}-({})", device.getProductName(), UsbDeviceUtils.getHardwareId(device));
        if (this.socket == null) {
            return false;
        }
        // The descriptors travel as ancillary data with the next write on this socket, so they are
        // set just before writeCommand sends the command.
        this.socket.setFileDescriptorsForSend(fdArr);
        StringBuilder command = new StringBuilder();
        // Field order: command, device id, device name, manufacturer, product, serial, handle,
        // descriptors.
        command.append(ADD_DEVICE_CMD).append(",").append(device.getDeviceId()).append(",");
        command.append(device.getDeviceName()).append(",");
        command.append(sanitize(device.getManufacturerName())).append(",");
        command.append(sanitize(device.getProductName())).append(",");
        command.append(sanitize(UsbDeviceUtils.getSerialId(device)));
        command.append(",").append(handle);
        // NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet contains no commas,
        // so the last field arrives intact.
        command.append(",").append(android.util.Base64.encodeToString(descriptors, android.util.Base64.NO_WRAP));
        return this.writeCommand(command.toString());
    }

    public boolean removeDevice(@NonNull UsbDevice device) {
        LOGGER.trace("");
        if (this.socket == null) {
            return false;
        }
        LOGGER.trace("device:{}-({})", device.getProductName(), UsbDeviceUtils.getHardwareId(device));
        // Removal needs only the device id that was sent with ADD_DEVICE.
        return this.writeCommand(REMOVE_DEVICE_CMD + "," + device.getDeviceId());
    }

    @Override
    public void close() {
        LocalSocket socket = this.socket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.error("LocalSocket close exception:\n", e);
            }
        }
    }
}
