// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongNoteListJson {
    public int total;
    public int lastPage;
    public List<FulongNoteJson> notes;
    public int getTotal() { return total; }
    public int getLastPage() { return lastPage; }
    public List<FulongNoteJson> getNotes() { return notes; }
}
