/*
 * Models one cloud message as parsed from the poll payload, plus the flags this device keeps about
 * it. Server fields come in through the constructors and setters, while read, clicked, deleted,
 * hidden and state record what the user did locally. When a fresh copy of a message arrives,
 * keepLocalState carries those local values over from the old copy so they are not reset. Banner
 * pages hold their own clicked and viewed flags.
 */
package com.galsario.remote.service.message;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the cloud message service: a notice of the message center, a banner with pages, or
 * a pop-up. The read/clicked/deleted/hidden flags and the state are kept locally.
 */
public class ServiceMessage {
    /**
     * Each state carries a fixed integer code, so its numeric value does not depend on the order
     * of the constants.
     */
    public enum State {
        RECEIVED(0), DISPLAYED(1), READ(2), CLICKED(3), DISMISSED(4), PAGE_VIEWED(5), PAGE_CLICKED(6);

        private final int code;

        State(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** One page of a banner carousel. */
    public static class Page {
        public int id;
        public String title;
        public String text;
        public String iconUrl;
        public String url;
        /**
         * Transient, so Gson skips these flags when reading or writing a page; they live only on
         * the in-memory object.
         */
        public transient boolean clicked;
        public transient boolean viewed;
    }

    private int id;
    private int messageType;
    private String title;
    private String content;
    private long time;
    private long expireTime;
    private int priority;
    private boolean pinned;
    private boolean popUp;
    private boolean report;
    private String url;
    private String linkText;
    private int linkStyle;
    private String imageUrl;
    private String packageName;
    private String versionName;
    /**
     * Both lists start empty in either constructor, so a message that never had them set gives
     * empty rather than null lists.
     */
    private List<Integer> placements = new ArrayList<>();
    private List<Page> pages = new ArrayList<>();

    /**
     * Flags set on this device; keepLocalState is what moves them from an older copy of the
     * message to a new one.
     */
    private boolean read;
    private boolean clicked;
    private boolean deleted;
    private boolean hidden;
    /**
     * Every message starts as RECEIVED until the app moves it on.
     */
    private State state = State.RECEIVED;

    public ServiceMessage() {
    }

    public ServiceMessage(int id, String title, String content, long time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    /** Takes over the flags kept on this device from an earlier copy of the same message. */
    public void keepLocalState(ServiceMessage old) {
        // The old copy must be non-null; only these five local values are taken, so this copy's
        // server fields stay as received.
        read = old.read;
        clicked = old.clicked;
        deleted = old.deleted;
        hidden = old.hidden;
        state = old.state;
    }

    public int getId() { return id; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getTime() { return time; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
    /**
     * A zero or negative expireTime means the message never expires. For example, expireTime 1000
     * with the clock at 1500 is expired, but at exactly 1000 it is not, because the check is
     * strictly greater.
     */
    public boolean isExpired() { return expireTime > 0 && System.currentTimeMillis() > expireTime; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public boolean isPopUp() { return popUp; }
    public void setPopUp(boolean popUp) { this.popUp = popUp; }
    public boolean needsReport() { return report; }
    public void setReport(boolean report) { this.report = report; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLinkText() { return linkText; }
    public int getLinkStyle() { return linkStyle; }
    public void setLink(String linkText, int linkStyle) { this.linkText = linkText; this.linkStyle = linkStyle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getPackageName() { return packageName; }
    public String getVersionName() { return versionName; }
    public void setApp(String packageName, String versionName) { this.packageName = packageName; this.versionName = versionName; }
    public List<Integer> getPlacements() { return placements; }
    public List<Page> getPages() { return pages; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isClicked() { return clicked; }
    public void setClicked(boolean clicked) { this.clicked = clicked; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    @Override
    public String toString() {
        // Prints only id, type, read and state, leaving out title and content.
        return "ServiceMessage{id=" + id + ", type=" + messageType + ", read=" + read + ", state=" + state + "}";
    }
}
