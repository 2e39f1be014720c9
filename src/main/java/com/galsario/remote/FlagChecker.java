/*
 * Lets code test a flag by index without knowing how the flags are stored, whether in an int or in
 * a parsed string.
 */
package com.galsario.remote;

public interface FlagChecker {
    boolean isSet(int flag);
}
