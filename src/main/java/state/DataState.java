package state;

/** Progress of loading a piece of data. */
public enum DataState {
    IDLE,
    LOADING,
    SUCCESS,
    FAILED;

    public boolean isLoading() {
        return this == LOADING;
    }
}
