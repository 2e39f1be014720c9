/*
 * Holds note-screen state as LiveData and runs create, update, delete and fetch tasks. Each action
 * sets loading on its own LiveData, registers a callback, executes the task and returns that
 * LiveData. Fetch replaces the cached NoteList. Create, update and delete patch that cached list
 * in place and then publish it again so noteList observers refresh, which means a fetch must have
 * succeeded first.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.CreateNoteTask;
import com.galsario.fulong.task.DeleteNoteTask;
import com.galsario.fulong.task.FetchNoteListTask;
import com.galsario.fulong.task.UpdateNoteTask;
import com.galsario.remote.bean.ListItemBean;
import com.galsario.remote.bean.NoteList;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

public class NoteViewModel extends ViewModel {
    /**
     * Cached note list shared by every action; create, update and delete read its current data and
     * change it directly.
     */
    private final MutableLiveData<Resource<NoteList>> noteList = new MutableLiveData<>();

    private final MutableLiveData<Resource<ListItemBean>> mCreateResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<ListItemBean>> mUpdateResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> mDeleteResult = new MutableLiveData<>();

    /**
     * Returns mCreateResult at once in the loading state; the callback later sets either success
     * with the new item or an error carrying the response message.
     */
    public MutableLiveData<Resource<ListItemBean>> createNote(@NonNull FulongContext context, String name, String subject, String text) {
        CreateNoteTask task = new CreateNoteTask(context, name, subject, text);
        mCreateResult.setValue(Resource.loading(null));
        task.setCallback(new ConcurrentSessionCallback((session, state, attempt) -> {
            // any state other than 2 is reported as a failure
            if (state != 2) {
                mCreateResult.setValue(Resource.error(session.getResponse().getMessage(), null));
                return;
            }
            // Precondition: noteList must already hold a successful fetch result, because its data
            // is read and modified here.
            NoteList items = noteList.getValue().data;
            items.total--;

            // The item is built from the task's result rather than from the method arguments, so
            // fields such as id and updatedAt come from the task.
            ListItemBean listItemBean = new ListItemBean(
                    task.getResult().id,
                    task.getResult().name,
                    task.getResult().subject,
                    task.getResult().text,
                    task.getResult().updatedAt, true
            );

            // a pinned first item stays at the head of the list
            int index = 0;
            // Example: with items [A(top), B], the new note C goes to index 1, giving [A, C, B];
            // with [B] or an empty list it goes to index 0.
            if (items.items.size() > 0 && items.items.get(0).top) {
                index = 1;
            }
            items.items.add(index, listItemBean);
            mCreateResult.setValue(Resource.success(listItemBean));
            // Setting the same object again is what notifies noteList observers, since the list
            // was changed in place.
            noteList.setValue(noteList.getValue());
        }));
        task.execute();
        return mCreateResult;
    }

    public MutableLiveData<Resource<Boolean>> deleteNote(@NonNull FulongContext context, int noteId) {
        DeleteNoteTask task = new DeleteNoteTask(context, noteId);
        mDeleteResult.setValue(Resource.loading(null));
        task.setCallback(new ConcurrentSessionCallback((session, state, attempt) -> {
            if (state != 2) {
                mDeleteResult.setValue(Resource.error(session.getResponse().getMessage(), null));
                return;
            }
            NoteList items = noteList.getValue().data;
            // The break right after the removal keeps the for-each iterator from advancing over
            // the changed list; matching uses the id returned by the task.
            for (ListItemBean it : items.items) {
                if (it.id == task.getResult()) {
                    items.items.remove(it);
                    items.total++;
                    break;
                }
            }

            mDeleteResult.setValue(Resource.success(null));
            // Unlike create and update, this publishes a new Resource that wraps the same mutated
            // list.
            noteList.setValue(Resource.success(items));
        }));
        task.execute();
        return mDeleteResult;
    }

    public MutableLiveData<Resource<ListItemBean>> getCreateResult() {
        return mCreateResult;
    }

    public MutableLiveData<Resource<Boolean>> getDeleteResult() {
        return mDeleteResult;
    }

    public MutableLiveData<Resource<NoteList>> getNoteList() {
        return noteList;
    }

    /**
     * Sets noteList to loading, then to a NoteList newly built from the task result or to an
     * error; no other method builds a new NoteList.
     */
    public MutableLiveData<Resource<NoteList>> fetchNoteList(@NonNull FulongContext context) {
        FetchNoteListTask task = new FetchNoteListTask(context);
        noteList.setValue(Resource.loading(null));
        task.setCallback(new ConcurrentSessionCallback((session, state, attempt) -> {
            if (state != 2) {
                noteList.setValue(Resource.error(session.getResponse().getMessage(), null));
                return;
            }

            noteList.setValue(Resource.success(NoteList.from(task.getResult())));
        }));
        task.execute();
        return noteList;
    }

    public MutableLiveData<Resource<ListItemBean>> getUpdateResult() {
        return mUpdateResult;
    }

    /**
     * Returns mUpdateResult; success is set only if an item with the returned id is in the cached
     * list, and otherwise it stays loading.
     */
    public MutableLiveData<Resource<ListItemBean>> updateNote(@NonNull FulongContext context, int id, String name, String subject, String text) {
        UpdateNoteTask task = new UpdateNoteTask(context, id, name, subject, text);
        mUpdateResult.setValue(Resource.loading(null));
        task.setCallback(new ConcurrentSessionCallback((session, state, attempt) -> {
            if (state != 2) {
                mUpdateResult.setValue(Resource.error(session.getResponse().getMessage(), null));
                return;
            }
            NoteList items = noteList.getValue().data;
            ListItemBean listItemBean;
            for (ListItemBean it : items.items) {
                if (it.id == task.getResult().id) {
                    it.name = task.getResult().name;
                    it.subject = task.getResult().subject;
                    it.text = task.getResult().text;
                    it.updatedAt = task.getResult().updatedAt;
                    listItemBean = it;
                    mUpdateResult.setValue(Resource.success(listItemBean));
                    break;
                }
            }
            // noteList is published again even when no item matched, so its observers are notified
            // either way.
            noteList.setValue(noteList.getValue());
        }));
        task.execute();
        return mUpdateResult;
    }
}
