/*
 * An empty final class with no members.
 */
package com.galsario.media.video;

public final class VideoUtil {
}
