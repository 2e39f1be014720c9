/*
 * Three named detector stages: initial, toast and disable.
 */
package com.galsario.remote.detector;

public enum DetectorStage {
    ST_INIT,
    ST_TOAST,
    ST_DISABLE,
}
