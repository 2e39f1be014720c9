/*
 * Holds a single static method that does nothing.
 */
package com.galsario.recorder;

public final class RecorderHelper {

    public static void noOp() {}
}
