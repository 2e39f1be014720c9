/*
 * Turns a player status value into its name; any value other than INIT, STARTED, STOPPED or CLOSED
 * gives "UNKNOWN".
 */
package com.galsario.remote.video.output;

final class StatusNames {
    private StatusNames() {
    }

    static String nameOf(@VideoPlayer.StatusValues.StatusIntDef int status) {
        switch (status) {
            case VideoPlayer.StatusValues.INIT:
                return "INIT";
            case VideoPlayer.StatusValues.STARTED:
                return "STARTED";
            case VideoPlayer.StatusValues.STOPPED:
                return "STOPPED";
            case VideoPlayer.StatusValues.CLOSED:
                return "CLOSED";
            // Reached by any other int, since the annotation is not checked at run time.
            default:
                return "UNKNOWN";
        }
    }
}
