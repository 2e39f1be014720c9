/*
 * An empty final class that declares no fields or methods.
 */
package com.galsario.media.video;

public final class VideoConstants {
}
