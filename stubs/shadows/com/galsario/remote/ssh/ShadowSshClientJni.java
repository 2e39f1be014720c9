package com.galsario.remote.ssh;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native SSH/terminal client of iris-jni behind SshClientJni (the library cannot
 * be had here). A plain shell: the first terminal size gets a prompt, typed bytes are echoed, a
 * carriage return ends the line with a new prompt; an OS login sent for checking signs the shell in.
 */
@Implements(SshClientJni.class)
public class ShadowSshClientJni {
    public static final String PROMPT = "alice@office-pc:~$ ";
    /** Commands received, in order: "resize 80x24", "input ls", "verify true", ... */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private SshClientJni real;
    private boolean prompted;

    @Resetter
    public static void reset() {
        calls.clear();
    }

    private void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length);
        buf.put(bytes).flip();
        ReflectionHelpers.callInstanceMethod(real, "onData", ClassParameter.from(ByteBuffer.class, buf),
                ClassParameter.from(int.class, bytes.length), ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected void nativeResizeTerminal(int columns, int rows) {
        calls.add("resize " + columns + "x" + rows);
        if (!prompted) {
            prompted = true;
            send(PROMPT);
        }
    }

    @Implementation
    protected void nativeSendInput(ByteBuffer buf, int len) {
        byte[] bytes = new byte[len];
        buf.duplicate().get(bytes, 0, len);
        String text = new String(bytes, StandardCharsets.UTF_8);
        calls.add("input " + text);
        send(text.replace("\r", "\r\n" + PROMPT));
    }

    @Implementation
    protected void nativeVerifyHost(boolean accept) {
        calls.add("verify " + accept);
    }

    @Implementation
    protected void nativeVerifyOsc(String name, String host, String user, String password,
                                   String address, int hostPort, int userPort) {
        calls.add("osc " + user + "@" + host);
        // the server checks the login over the network a moment later, then signs the shell in
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            ReflectionHelpers.callInstanceMethod(real, "onSshServerNotify", ClassParameter.from(boolean.class, true),
                    ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null));
        }, "ssh-stand-in").start();
    }
}
