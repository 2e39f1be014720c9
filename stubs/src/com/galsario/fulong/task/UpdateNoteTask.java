// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class UpdateNoteTask extends FulongTask {
    private final int id;
    private final String name;
    private final String subject;
    private final String text;
    private com.galsario.fulong.json.FulongNoteJson result;

    public UpdateNoteTask(FulongContext context, int id, String name, String subject, String text) {
        super(context);
        this.id = id;
        this.name = name;
        this.subject = subject;
        this.text = text;
    }

    @Override
    protected int request(LocalCloud cloud) {
        java.util.List<com.galsario.fulong.json.FulongNoteJson> notes = cloud.notes(token(cloud));
        if (notes == null) return STATUS_FAILED;
        for (com.galsario.fulong.json.FulongNoteJson note : notes) {
            if (note.id == id) {
                note.name = name;
                note.subject = subject;
                note.text = text;
                note.updatedAt = String.valueOf(System.currentTimeMillis());
                result = note;
                return ok(result);
            }
        }
        return fail(40404, "note not found");
    }

    public com.galsario.fulong.json.FulongNoteJson getResult() { return result; }
}
