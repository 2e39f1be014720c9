/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.galsario.media.video;

public final class ApiMarker {
}
