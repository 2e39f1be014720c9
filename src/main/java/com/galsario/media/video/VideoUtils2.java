package com.galsario.media.video;

/**
 * Final class with no members; it cannot be subclassed.
 */
public final class VideoUtils2 {
}
