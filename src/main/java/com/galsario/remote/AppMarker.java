/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package com.galsario.remote;

public interface AppMarker {
}
