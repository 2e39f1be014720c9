package com.galsario.remote;

/** Outcome of an operation as an int code; subclasses define the codes and carry the data. */
public class OperationResult {
    public final int result;

    public OperationResult(int result) {
        this.result = result;
    }
}
