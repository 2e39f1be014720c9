/*
 * Declares an empty final utility class with no members.
 */
package com.galsario.media.video;

public final class VideoUtils {
}
