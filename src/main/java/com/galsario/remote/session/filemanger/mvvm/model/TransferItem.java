/*
 * Pairs a payload with the status of the request or transfer behind it. status and data are public
 * and are changed in place. The factories cover only START, SUCCESS and ERROR.
 */
package com.galsario.remote.session.filemanger.mvvm.model;

import java.io.Serializable;

/**
 * A piece of data with the state of the request or transfer that produced it.
 */
public class TransferItem<T> implements Serializable {
    public enum Status {
        INIT,
        START,
        PAUSE,
        SUCCESS,
        ERROR,
        CANCEL
    }

    public Status status;
    public T data;

    public TransferItem(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public static <T> TransferItem<T> start(T data) {
        return new TransferItem<>(Status.START, data);
    }

    public static <T> TransferItem<T> success(T data) {
        return new TransferItem<>(Status.SUCCESS, data);
    }

    public static <T> TransferItem<T> error(T data) {
        return new TransferItem<>(Status.ERROR, data);
    }

    /**
     * PAUSE counts as unfinished, so TransferModel can still cancel or pause a paused item.
     */
    public boolean isFinished() {
        return status == Status.SUCCESS || status == Status.ERROR || status == Status.CANCEL;
    }
}
