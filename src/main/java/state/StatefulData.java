package state;

import androidx.annotation.NonNull;

/** A value with the state of the work producing it and, on failure, an error code. */
public class StatefulData<S, T> {
    @NonNull
    public final S status;
    public final T data;
    public final int code;

    public StatefulData(@NonNull S status, T data, int code) {
        this.status = status;
        this.data = data;
        this.code = code;
    }

    public static <S, T> StatefulData<S, T> of(@NonNull S status, T data) {
        return new StatefulData<>(status, data, 0);
    }

    public static <S, T> StatefulData<S, T> failed(@NonNull S status, int code) {
        return new StatefulData<>(status, null, code);
    }

    @NonNull
    @Override
    public String toString() {
        return "StatefulData{" + status + ", code=" + code + ", data=" + data + "}";
    }
}
