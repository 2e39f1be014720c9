package com.galsario.remote.session.tracking;

/** Per-session holder for command tracking; the session keeps one from construction on. */
public final class CommandTracker {
}
