package sessiontracker;

/** Keeps count of the remote sessions this install has launched (for ratings and reports). */
public interface TrackingSessionHolder {
    int getSessionCount();
}
