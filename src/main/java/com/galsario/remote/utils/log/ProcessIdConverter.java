/*
 * A Logback pattern converter that writes the current Android process id into each formatted
 * event, reading it on every call.
 */
package com.galsario.remote.utils.log;

import android.os.Process;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** %pid in log patterns: this process's id. */
public class ProcessIdConverter extends ClassicConverter {
    @Override
    public String convert(ILoggingEvent event) {
        return String.valueOf(Process.myPid());
    }
}
