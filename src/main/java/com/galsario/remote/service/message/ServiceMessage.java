package com.galsario.remote.service.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message from the service to the signed-in user: a system notice, a message-center entry
 * (possibly shown as a banner of pages at some placements) or a pop-up.
 */
public class ServiceMessage implements Serializable {
    public static final int KIND_SYSTEM = 0, KIND_NOTICE = 1, KIND_POPUP = 2;

    /** One page of a banner message. */
    public static class Page implements Serializable {
        public final String id;
        public final String title;
        public final String text;
        public final String iconUrl;
        public final String url;
        public boolean viewed;
        public boolean clicked;

        public Page(String id, String title, String text, String iconUrl, String url) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.iconUrl = iconUrl;
            this.url = url;
        }
    }

    private final int id;
    private final int kind;
    private String title;
    private String content;
    private long time;
    private long expireTime;
    private String url;
    private String linkText;
    private int linkStyle;
    private String imageUrl;
    private int priority;
    private boolean pinned;
    private boolean hidden;
    private boolean report;
    private final List<Page> pages = new ArrayList<>();
    private final List<Integer> placements = new ArrayList<>();
    private boolean read;
    private boolean clicked;
    private boolean deleted;

    public ServiceMessage(int id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    public int getId() { return id; }
    public int getKind() { return kind; }
    public String getTitle() { return title; }
    public ServiceMessage setTitle(String title) { this.title = title; return this; }
    public String getContent() { return content; }
    public ServiceMessage setContent(String content) { this.content = content; return this; }
    /** Epoch milliseconds. */
    public long getTime() { return time; }
    public ServiceMessage setTime(long time) { this.time = time; return this; }
    public ServiceMessage setExpireTime(long expireTime) { this.expireTime = expireTime; return this; }
    public String getUrl() { return url; }
    public ServiceMessage setUrl(String url) { this.url = url; return this; }
    public String getLinkText() { return linkText; }
    public ServiceMessage setLink(String linkText, int linkStyle) { this.linkText = linkText; this.linkStyle = linkStyle; return this; }
    public int getLinkStyle() { return linkStyle; }
    public String getImageUrl() { return imageUrl; }
    public ServiceMessage setImageUrl(String imageUrl) { this.imageUrl = imageUrl; return this; }
    /** 1 marks an important message. */
    public int getPriority() { return priority; }
    public ServiceMessage setPriority(int priority) { this.priority = priority; return this; }
    public boolean isPinned() { return pinned; }
    public ServiceMessage setPinned(boolean pinned) { this.pinned = pinned; return this; }
    public boolean isHidden() { return hidden; }
    public ServiceMessage setHidden(boolean hidden) { this.hidden = hidden; return this; }
    /** Reads and clicks of this message are reported back to the service. */
    public boolean needsReport() { return report; }
    public ServiceMessage setReport(boolean report) { this.report = report; return this; }
    public List<Page> getPages() { return pages; }
    /** Screens (placements) the message is shown at as a banner or pop-up. */
    public List<Integer> getPlacements() { return placements; }
    public boolean isPopUp() { return kind == KIND_POPUP; }
    public boolean isSystem() { return kind == KIND_SYSTEM; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isClicked() { return clicked; }
    public void setClicked(boolean clicked) { this.clicked = clicked; }
    public boolean isDeleted() { return deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }
}
