package request;

/** A request's state with its data and, on failure, an issue code. */
public class UsbRequestResult<S, D> {
    public final S state;
    public final D data;
    public final int code;
    public final boolean failed;

    private UsbRequestResult(S state, D data, int code, boolean failed) {
        this.state = state;
        this.data = data;
        this.code = code;
        this.failed = failed;
    }

    public static <S, D> UsbRequestResult<S, D> idle(S state) {
        return new UsbRequestResult<>(state, null, 0, false);
    }

    public static <S, D> UsbRequestResult<S, D> requesting(S state) {
        return new UsbRequestResult<>(state, null, 0, false);
    }

    public static <S, D> UsbRequestResult<S, D> success(S state, D data) {
        return new UsbRequestResult<>(state, data, 0, false);
    }

    public static <S, D> UsbRequestResult<S, D> failed(S state, D data, int code) {
        return new UsbRequestResult<>(state, data, code, true);
    }
}
