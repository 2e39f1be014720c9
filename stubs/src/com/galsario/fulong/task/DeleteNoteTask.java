// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class DeleteNoteTask extends FulongTask {
    private final int id;
    private Integer result;

    public DeleteNoteTask(FulongContext context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    protected int request(LocalCloud cloud) {
        java.util.List<com.galsario.fulong.json.FulongNoteJson> notes = cloud.notes(token(cloud));
        if (notes == null) return STATUS_FAILED;
        for (com.galsario.fulong.json.FulongNoteJson note : notes) {
            if (note.id == id) {
                notes.remove(note);
                result = id;
                return ok(result);
            }
        }
        return fail(40404, "note not found");
    }

    public Integer getResult() { return result; }
}
