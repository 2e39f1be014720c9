// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.cloud.LocalCloud;

public class FetchNoteListTask extends FulongTask {
    private com.galsario.fulong.json.FulongNoteListJson result;

    public FetchNoteListTask(FulongContext context) {
        super(context);
    }

    @Override
    protected int request(LocalCloud cloud) {
        java.util.List<com.galsario.fulong.json.FulongNoteJson> notes = cloud.notes(token(cloud));
        if (notes == null) return STATUS_FAILED;
        result = new com.galsario.fulong.json.FulongNoteListJson();
        result.notes = new java.util.ArrayList<>(notes);
        result.total = LocalCloud.NOTE_LIMIT - notes.size();
        return ok(result);
    }

    public com.galsario.fulong.json.FulongNoteListJson getResult() { return result; }
}
