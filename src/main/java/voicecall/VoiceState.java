package voicecall;

import android.os.SystemClock;

import java.util.Observable;

/**
 * What a voice call shows on the session toolbar. Observers get an Integer: 0 everything changed,
 * 1 speaker, 2 call button, 3 alternate (hold) button, 4 status.
 * Status: 0 idle, 2 connecting, 3 talking (since startTime, uptime ms), 4 ended.
 * Speaker: 0 muted, 1 silent, 2 speaking. Call button: 0 start, 1 stop. Alternate: 0 off, 1 on.
 */
public class VoiceState extends Observable {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_ACTIVE = 3;
    public static final int STATUS_ENDED = 4;

    private int status = STATUS_IDLE;
    private long startTime;
    private int speakerState = 1;
    private int buttonState;
    private int alternateButtonState;

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSpeakerState() {
        return speakerState;
    }

    public int getButtonState() {
        return buttonState;
    }

    public int getAlternateButtonState() {
        return alternateButtonState;
    }

    public void setStatus(int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        if (status == STATUS_ACTIVE) {
            startTime = SystemClock.uptimeMillis();
        }
        buttonState = (status == STATUS_CONNECTING || status == STATUS_ACTIVE) ? 1 : 0;
        notify(0);
    }

    public void setSpeakerState(int speakerState) {
        if (this.speakerState != speakerState) {
            this.speakerState = speakerState;
            notify(1);
        }
    }

    public void setAlternateButtonState(int alternateButtonState) {
        if (this.alternateButtonState != alternateButtonState) {
            this.alternateButtonState = alternateButtonState;
            notify(3);
        }
    }

    private void notify(int what) {
        setChanged();
        notifyObservers(what);
    }
}
