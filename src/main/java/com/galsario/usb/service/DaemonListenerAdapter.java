/*
 * Implements all eight DaemonListener callbacks with empty bodies. A subclass therefore overrides
 * only the events it cares about and can still be passed to DaemonConnector as its listener, while
 * the remaining callbacks do nothing.
 */
package com.galsario.usb.service;

import android.hardware.usb.UsbDevice;

import com.galsario.usb.DeviceMonitor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaemonListenerAdapter implements DaemonConnector.DaemonListener {
    private final Logger LOGGER = LoggerFactory.getLogger("ST-DaemonService");

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onStateChanged(DaemonService.DaemonState state, String message) {

    }

    @Override
    public void onDeviceList(List<UsbDevice> list) {

    }

    @Override
    public void onDeviceRemoved(UsbDevice device) {

    }

    @Override
    public void onDeviceAdded(UsbDevice device) {

    }

    @Override
    public void onVhciState(DaemonService.DaemonState state, int port) {

    }

    @Override
    public void onConnectState(DaemonConnector.ConnectState state) {

    }

    @Override
    public void onClientChanged(DeviceMonitor deviceMonitor) {

    }
}
