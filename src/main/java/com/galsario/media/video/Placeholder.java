/*
 * Declares an empty final class with no members or behavior.
 */
package com.galsario.media.video;

public final class Placeholder {
}
