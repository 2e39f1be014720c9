package com.galsario.media.video;

/**
 * Converts between degrees and rotation indices 0 to 3, one quarter turn per step.
 */
public class RotationUtil {
    /**
     * Converts a rotation in degrees to a rotation index.
     *
     * @param degrees Rotation in degrees; modulo 360 it must be one of 0, 90, 180, 270.
     * @return The corresponding rotation index, 0 to 3.
     * @throws IllegalArgumentException if the given degree is invalid.
     */
    public static int degreesToRotation(int degrees) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 and is rejected. 450 becomes
        // 90 and returns 1.
        switch (degrees % 360) {
            case 0:
                return 0;
            case 90:
                return 1;
            case 180:
                return 2;
            case 270:
                return 3;
            default:
                throw new IllegalArgumentException("invalid degrees: " + degrees);
        }
    }

    /**
     * Converts a rotation index to degrees.
     *
     * @param rotation Rotation index, 0 to 3.
     * @return The corresponding degree.
     * @throws IllegalArgumentException if the given rotation is invalid.
     */
    public static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                throw new IllegalArgumentException("invalid rotation: " + rotation);
        }
    }
}
