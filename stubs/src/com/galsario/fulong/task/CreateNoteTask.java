// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class CreateNoteTask extends FulongTask {
    private final String name;
    private final String subject;
    private final String text;
    private com.galsario.fulong.json.FulongNoteJson result;

    public CreateNoteTask(FulongContext context, String name, String subject, String text) {
        super(context);
        this.name = name;
        this.subject = subject;
        this.text = text;
    }

    @Override
    protected int request(LocalCloud cloud) {
        java.util.List<com.galsario.fulong.json.FulongNoteJson> notes = cloud.notes(token(cloud));
        if (notes == null) return STATUS_FAILED;
        if (notes.size() >= LocalCloud.NOTE_LIMIT) return fail(40901, "note limit reached");
        result = new com.galsario.fulong.json.FulongNoteJson();
        result.id = cloud.nextNoteId();
        result.name = name;
        result.subject = subject;
        result.text = text;
        result.updatedAt = String.valueOf(System.currentTimeMillis());
        notes.add(0, result);
        return ok(result);
    }

    public com.galsario.fulong.json.FulongNoteJson getResult() { return result; }
}
