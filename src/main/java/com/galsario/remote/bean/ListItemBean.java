package com.galsario.remote.bean;

import java.io.Serializable;

/** A saved note / invitation template: its title, mail subject and body text. */
public class ListItemBean implements Serializable {
    public int id;
    public String name;
    public String subject;
    public String text;
    public String updatedAt;
    /** Made by the user (in the cloud), so it can be edited and deleted. */
    public boolean shared;
    /** Pinned at the head of the list. */
    public boolean top;

    public ListItemBean(int id, String name, String subject, String text, String updatedAt, boolean shared) {
        this.id = id;
        this.name = name;
        this.subject = subject;
        this.text = text;
        this.updatedAt = updatedAt;
        this.shared = shared;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return text;
    }

    public boolean isEditable() {
        return shared;
    }
}
