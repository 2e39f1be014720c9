/*
 * An immutable holder that pairs a value of any type with a loading or idle state and an int code.
 * The state enum is package-private, so only code in this package can name it.
 */
package com.galsario.remote.session;

public class StatefulValue<T> {
    enum StatefulLoadState {
        LOADING,
        IDLE,
    }
    public final StatefulLoadState state;
    public final T value;
    public final int code;

    public StatefulValue(StatefulLoadState state, T value, int code) {
        this.state = state;
        this.value = value;
        this.code = code;
    }
}
