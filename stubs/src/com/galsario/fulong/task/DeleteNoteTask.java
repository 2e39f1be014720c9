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
        return unsupported();
    }

    public Integer getResult() { return result; }
}
