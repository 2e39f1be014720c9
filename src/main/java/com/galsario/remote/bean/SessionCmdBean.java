/*
 * Carries the fields of one control command in public mutable fields. Its setters return this, so
 * a command can be built in one chain, and toString prints all eight fields for logging.
 */
package com.galsario.remote.bean;

import androidx.annotation.NonNull;

/** One control command exchanged with the remote side over a session's command channel. */
public class SessionCmdBean {
    /**
     * The four header fields are shorts and the other four are ints, so callers must cast header
     * values to short, and a value beyond a short's range wraps.
     */
    public short version;
    public short category;
    public short command;
    public short target;
    public int subCommand;
    public int value;
    public int param;
    /**
     * Nothing in this class works it out from the other fields; the caller sets it.
     */
    public int length;

    public SessionCmdBean setVersion(short version) {
        this.version = version;
        return this;
    }

    public SessionCmdBean setCategory(short category) {
        this.category = category;
        return this;
    }

    public SessionCmdBean setCommand(short command) {
        this.command = command;
        return this;
    }

    public SessionCmdBean setTarget(short target) {
        this.target = target;
        return this;
    }

    public SessionCmdBean setSubCommand(int subCommand) {
        this.subCommand = subCommand;
        return this;
    }

    public SessionCmdBean setValue(int value) {
        this.value = value;
        return this;
    }

    public SessionCmdBean setParam(int param) {
        this.param = param;
        return this;
    }

    public SessionCmdBean setLength(int length) {
        this.length = length;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "SessionCmd{v=" + version + ", cat=" + category + ", cmd=" + command + ", sub=" + subCommand + ", value=" + value
                + ", param=" + param + ", target=" + target + ", len=" + length + "}";
    }
}
