package com.galsario.utils.clipboard;

/** The clipboard shared with remote sessions. */
public interface Clipboard {
    /** Empties the device clipboard. */
    void clear();

    /** Drops what the sessions left behind (files shared through the clipboard). */
    void release();
}
