/*
 * Turns a cloud note-list response into a list of ListItemBean together with its paging numbers.
 */
package com.galsario.remote.bean;

import com.galsario.fulong.json.FulongNoteJson;
import com.galsario.fulong.json.FulongNoteListJson;

import java.util.ArrayList;
import java.util.List;

/** The user's notes as listed by the cloud, with the total the cloud reports. */
public class NoteList {
    public final List<ListItemBean> items = new ArrayList<>();
    public int total;
    public int lastPage;

    /**
     * A null response gives an empty list with total and lastPage 0. A null notes array keeps the
     * counts but adds no items. Every item is built with shared true, so all of them count as
     * editable.
     */
    public static NoteList from(FulongNoteListJson json) {
        NoteList list = new NoteList();
        if (json == null) {
            return list;
        }
        list.total = json.getTotal();
        list.lastPage = json.getLastPage();
        if (json.getNotes() != null) {
            for (FulongNoteJson n : json.getNotes()) {
                list.items.add(new ListItemBean(n.getId(), n.getName(), n.getSubject(), n.getText(), n.getUpdatedAt(), true));
            }
        }
        return list;
    }
}
