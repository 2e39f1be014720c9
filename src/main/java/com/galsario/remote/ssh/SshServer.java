package com.galsario.remote.ssh;

import java.io.Serializable;

/**
 * One SSH target offered by the connector: name shown to the user, host and user to log in with.
 * type 0: host and user editable, 1: host fixed, 2: user only. mode 1: passive mode, where the
 * user types the address.
 */
public class SshServer implements Serializable {
    public String name;
    public String host;
    public String user;
    public String pwd;
    public String address;
    public int type;
    public int mode;
    public int hostPort;
    public int userPort;

    public SshServer() {
    }

    public boolean isPassiveMode() {
        return mode == 1;
    }

    public Editor editor() {
        return new Editor(this);
    }

    public static class Editor {
        private final SshServer server = new SshServer();

        Editor(SshServer from) {
            server.name = from.name;
            server.host = from.host;
            server.user = from.user;
            server.pwd = from.pwd;
            server.address = from.address;
            server.type = from.type;
            server.mode = from.mode;
            server.hostPort = from.hostPort;
            server.userPort = from.userPort;
        }

        public Editor host(String host) {
            server.host = host;
            return this;
        }

        public Editor user(String user) {
            server.user = user;
            return this;
        }

        public Editor pwd(String pwd) {
            server.pwd = pwd;
            return this;
        }

        public Editor address(String address) {
            server.address = address;
            return this;
        }

        public Editor hostPort(int port) {
            server.hostPort = port;
            return this;
        }

        public Editor userPort(int port) {
            server.userPort = port;
            return this;
        }

        public SshServer build() {
            return server;
        }
    }
}
