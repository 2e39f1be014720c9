package com.galsario.remote.utils.log;

import android.os.Process;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

/** %tid in log patterns: the Linux id of the thread that formats the event (the logging thread). */
public class ThreadIdConverter extends ClassicConverter {
    @Override
    public String convert(ILoggingEvent event) {
        return String.valueOf(Process.myTid());
    }
}
