/*
 * Reads a calling card from its Fulong JSON form in fromJson and afterwards only exposes it. The
 * getters read the copied fields, and isSelf and isAvailable derive ownership and usability from
 * the stored technician id and the suspended flag.
 */
package com.galsario.remote.servicedesk;

import com.galsario.fulong.json.FulongCallingCardJson;

import java.io.Serializable;

/**
 * A calling card of a channel: a named download link with which a customer calls the channel's
 * technicians; it can be suspended.
 */
public class CallingCard implements Serializable {
    private int id;
    private String name;
    private String link;
    private String downloadName;
    private String supportLink;
    private int techId;
    private String techName;
    private String techDomain;
    private boolean suspended;
    private String time;

    public static CallingCard fromJson(FulongCallingCardJson json) {
        CallingCard card = new CallingCard();
        // A null json still yields a card, with id and techId 0, null texts and not suspended.
        if (json != null) {
            card.id = json.getId();
            card.name = json.getName();
            card.link = json.link;
            card.downloadName = json.download;
            card.supportLink = json.supportLink;
            card.techId = json.techId;
            card.techName = json.techName;
            card.techDomain = json.techDomain;
            card.suspended = json.suspended;
            card.time = json.updatedAt;
        }
        return card;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDownloadName() {
        return downloadName;
    }

    public String getSupportLink() {
        return supportLink;
    }

    public int getTechId() {
        return techId;
    }

    public String getTechName() {
        return techName;
    }

    /** The assigned technician's name, as the card list shows it. */
    public String getUserName() {
        // Returns the same value as getTechName.
        return techName;
    }

    public String getDomain() {
        return techDomain;
    }

    public boolean isSelf(int technicianId) {
        // A techId of 0 never matches, so an unassigned card is nobody's own even when
        // technicianId is 0 too. For example, techId 7 with technicianId 7 counts as self.
        return techId != 0 && techId == technicianId;
    }

    public boolean isAvailable() {
        // The card is usable exactly when it is not suspended.
        return !suspended;
    }

    /** When the card was last changed (ISO-8601). */
    public String getTime() {
        return time;
    }

    public boolean isSuspended() {
        return suspended;
    }
}
