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
        return unsupported();
    }

    public com.galsario.fulong.json.FulongNoteJson getResult() { return result; }
}
