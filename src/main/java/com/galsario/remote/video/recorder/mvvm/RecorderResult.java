/*
 * Records what one recording produced, built only through three factories. started carries no
 * files and code 0, stopped carries files and code 0, and error carries files and a code given by
 * the caller.
 */
package com.galsario.remote.video.recorder.mvvm;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a recording produced: the files saved, the error code (0 none) and when it started.
 */
public class RecorderResult {
    @NonNull
    public final List<String> outputs;
    public final int errorCode;
    public final long startTime;

    private RecorderResult(@NonNull List<String> outputs, int errorCode, long startTime) {
        // Copies the caller's list before wrapping it, so later changes to that list don't show
        // here, and outputs can't be modified through this object.
        this.outputs = Collections.unmodifiableList(new ArrayList<>(outputs));
        this.errorCode = errorCode;
        this.startTime = startTime;
    }

    public static RecorderResult started(long startTime) {
        return new RecorderResult(Collections.emptyList(), 0, startTime);
    }

    public static RecorderResult stopped(@NonNull List<String> outputs, long startTime) {
        return new RecorderResult(outputs, 0, startTime);
    }

    public static RecorderResult error(@NonNull List<String> outputs, int errorCode, long startTime) {
        return new RecorderResult(outputs, errorCode, startTime);
    }

    @Override
    public String toString() {
        return "RecorderResult{outputs=" + outputs + ", errorCode=" + errorCode + ", startTime=" + startTime + '}';
    }
}
