// Stands in for the native wake-on-LAN helper (iris-jni): sends the magic packet over UDP to the host of property "wol.host" (default this machine), port 9.
package com.galsario.remote.wol;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WakeOnLanHelperJni {
    private static final WakeOnLanHelperJni INSTANCE = new WakeOnLanHelperJni();

    public static WakeOnLanHelperJni getInstance() {
        return INSTANCE;
    }

    /** Sends the magic packet for this 6-byte MAC; false when the MAC is unusable or sending fails. */
    public boolean wake(byte[] mac) {
        if (mac == null || mac.length != 6) {
            return false;
        }
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i += 6) {
            System.arraycopy(mac, 0, packet, i, 6);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            InetAddress host = InetAddress.getByName(System.getProperty("wol.host", "127.0.0.1"));
            socket.send(new DatagramPacket(packet, packet.length, host, 9));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
