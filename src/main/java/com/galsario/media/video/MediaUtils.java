/*
 * Declares a final class with no members of its own.
 */
package com.galsario.media.video;

public final class MediaUtils {}
