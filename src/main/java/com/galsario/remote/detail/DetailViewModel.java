/*
 * Exposes one LiveData per remote operation on a server identified by a UUID, so a screen can
 * start an operation and observe its loading, success or error state. Each request method builds a
 * task, attaches a callback that posts the outcome, starts the task, marks the LiveData as loading
 * and returns that same field, which the matching getter also exposes. A task reports a numeric
 * result code; 2 counts as success, and any other code is an error whose message comes from the
 * task's connect task. Request methods must run on the main thread because they call setValue,
 * while callbacks use postValue and may run on any thread.
 */
package com.galsario.remote.detail;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.fulong.task.CommandTask;
import com.galsario.fulong.task.ConnectTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ModeTask;
import com.galsario.fulong.task.NoteTask;
import com.galsario.fulong.task.RenameTask;
import com.galsario.fulong.task.ServerDetailTask;
import com.galsario.fulong.task.ServiceTokenTask;
import com.galsario.fulong.task.SignalTask;
import com.galsario.fulong.task.StatusTask;
import com.galsario.fulong.task.src.DetachTask;
import com.galsario.remote.Resource;
import com.galsario.remote.fulong.ConcurrentSessionCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Each field is created once per ViewModel, so repeated requests of the same kind all report into
 * the same LiveData, and an observer sees every call's states in order.
 */
public class DetailViewModel extends ViewModel {
    /**
     * Mode values passed to ModeTask. The public wrappers below choose them: checkUpgradable sends
     * MODE_NORMAL, fetchStatus sends MODE_SYNC and fetchAuthStatus sends MODE_FORCE.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SYNC = 2;
    public static final int MODE_FORCE = 3;

    @IntDef(value = {
            MODE_NORMAL,
            MODE_SYNC,
            MODE_FORCE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }


    private final MutableLiveData<Resource<FulongServerDetailJson>> serverDetail = new MutableLiveData<>();
    private final MutableLiveData<Resource<TaskResult>> modeResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<TaskResult>> statusResult = new MutableLiveData<>();
    /**
     * Shared by sendCommand and sendSignal, so the states of both requests arrive in this one
     * stream and cannot be told apart from it alone.
     */
    private final MutableLiveData<Resource<TaskResult>> commandResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<TaskResult>> renameResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<TaskResult>> noteResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<TaskResult>> detachResult = new MutableLiveData<>();
    private final MutableLiveData<Resource<FulongServiceTokenJson>> tokenResult = new MutableLiveData<>();

    /**
     * Payload for task outcomes. data echoes the request input (the mode, note or new name) so an
     * observer can match a result to what was asked; it is null for operations without input.
     */
    public static class TaskResult {
        public final Object data;
        /**
         * True only when requestMode sees result code 3; every other construction leaves it false.
         */
        public final boolean authError;

        public TaskResult(Object data) {
            this(data, false);
        }

        public TaskResult(Object data, boolean authError) {
            this.data = data;
            this.authError = authError;
        }
    }

    @MainThread
    public MutableLiveData<Resource<FulongServerDetailJson>> fetchServerDetail(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        FulongTask task = new ServerDetailTask(ctx, uuid);
        // The error message falls back to an empty string when the task has no connect task. On
        // success the parsed detail is read back from the task itself, which is why it is cast to
        // ServerDetailTask.
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                serverDetail.postValue(Resource.error(connectTask == null ? "" : connectTask.getErrorMessage(), null));
            } else {
                FulongServerDetailJson detailJson = ((ServerDetailTask) t).getDetail();
                serverDetail.postValue(Resource.success(detailJson));
            }
        }));
        task.execute();
        // Loading is set after execute, yet observers still see it first. setValue applies
        // synchronously on the main thread, while any postValue from the callback is queued to the
        // main thread and cannot run before this method returns.
        serverDetail.setValue(Resource.loading(null));
        return serverDetail;
    }

    @MainThread
    private MutableLiveData<Resource<TaskResult>> requestDetach(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        FulongTask task = new DetachTask(ctx, uuid);
        task.setCallback(new FulongTask.Callback() {
            @Override
            public void onResult(FulongTask t, int code, boolean finished) {
                // This request uses a plain callback instead of ConcurrentSessionCallback, so it
                // drops intermediate reports itself and posts only once finished is true.
                if (!finished) {
                    return;
                }
                if (code != 2) {
                    detachResult.postValue(Resource.error(t.getConnectTask() == null ? "" : t.getConnectTask().getMessage(), null));
                } else {
                    // Success carries no TaskResult, so observers get null data.
                    detachResult.postValue(Resource.success(null));
                }
            }
        });
        task.execute();
        detachResult.setValue(Resource.loading(null));
        return detachResult;
    }

    /**
     * Shared by fetchStatus, checkUpgradable and fetchAuthStatus. Every state it posts, including
     * loading, carries the requested mode in TaskResult.data, so observers of modeResult can tell
     * which check a state belongs to.
     */
    @MainThread
    private MutableLiveData<Resource<TaskResult>> requestMode(@NonNull final FulongContext ctx, @NonNull final String uuid, @Mode int mode) {
        FulongTask task = new ModeTask(ctx, uuid, mode);
        task.setCallback((t, code, finished) -> {
            if (!finished) {
                return;
            }

            // result code 2 is success, 3 marks an authentication error
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                if (code == 3) {
                    // Example: a MODE_FORCE task finishing with code 3 posts an error whose data
                    // is TaskResult(3, true); a finish with code 4 would post TaskResult(3,
                    // false).
                    modeResult.postValue(Resource.error(message, new TaskResult(mode, true)));
                } else {
                    modeResult.postValue(Resource.error(message, new TaskResult(mode)));
                }
            } else {
                modeResult.postValue(Resource.success(new TaskResult(mode)));
            }
        });
        task.execute();
        modeResult.setValue(Resource.loading(new TaskResult(mode)));
        return modeResult;
    }

    public MutableLiveData<Resource<TaskResult>> getDetachResult() {
        return detachResult;
    }

    /**
     * Public entry point for the private detach request. It returns detachResult, the same object
     * that getDetachResult exposes.
     */
    public MutableLiveData<Resource<TaskResult>> requestDetachAll(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        return requestDetach(ctx, uuid);
    }

    public MutableLiveData<Resource<TaskResult>> fetchStatus(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        return requestMode(ctx, uuid, MODE_SYNC);
    }

    public MutableLiveData<Resource<TaskResult>> checkUpgradable(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        return requestMode(ctx, uuid, MODE_NORMAL);
    }

    public MutableLiveData<Resource<TaskResult>> fetchAuthStatus(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        return requestMode(ctx, uuid, MODE_FORCE);
    }

    @MainThread
    public MutableLiveData<Resource<FulongServiceTokenJson>> fetchServiceToken(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        // The builder values are passed as given. In the callback, the token is read from the
        // captured task rather than from the callback argument t.
        ServiceTokenTask task = new ServiceTokenTask.Builder(ctx)
                .setUuid(uuid)
                .setRequestType(33)
                .setCategory(2)
                .setLevel(2)
                .setFlags(1)
                .build();
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                tokenResult.postValue(Resource.error(message, null));
            } else {
                tokenResult.postValue(Resource.success(task.getToken()));
            }
        }));
        task.execute();
        tokenResult.setValue(Resource.loading(null));
        return tokenResult;
    }

    @MainThread
    public MutableLiveData<Resource<TaskResult>> sendCommand(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        FulongTask task = new CommandTask(ctx, uuid);
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                // Errors carry an empty TaskResult, while success carries null data, so observers
                // must null-check data before using it.
                commandResult.postValue(Resource.error(message, new TaskResult(null)));
            } else {
                commandResult.postValue(Resource.success(null));
            }
        }));
        task.execute();
        commandResult.setValue(Resource.loading(null));
        return commandResult;
    }

    @MainThread
    public MutableLiveData<Resource<TaskResult>> sendSignal(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        // Reports into commandResult, the same LiveData as sendCommand. A command and a signal
        // running together therefore post their states into one stream.
        FulongTask task = new SignalTask(ctx, uuid);
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                commandResult.postValue(Resource.error(message, new TaskResult(null)));
            } else {
                commandResult.postValue(Resource.success(null));
            }
        }));
        task.execute();
        commandResult.setValue(Resource.loading(null));
        return commandResult;
    }

    @MainThread
    public MutableLiveData<Resource<TaskResult>> requestStatusCheck(@NonNull final FulongContext ctx, @NonNull final String uuid) {
        // Only this method writes statusResult. It echoes no input, so data is null on success and
        // an empty TaskResult on error.
        FulongTask task = new StatusTask(ctx, uuid);
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                statusResult.postValue(Resource.error(message, new TaskResult(null)));
            } else {
                statusResult.postValue(Resource.success(null));
            }
        }));
        task.execute();
        statusResult.setValue(Resource.loading(null));
        return statusResult;
    }

    @MainThread
    public MutableLiveData<Resource<TaskResult>> updateNote(@NonNull final FulongContext ctx, @NonNull final String uuid, @NonNull final String note) {
        FulongTask task = new NoteTask(ctx, uuid, note);
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                // Both outcomes echo the note so an observer can show or restore the text that was
                // sent; the loading state carries null data instead.
                noteResult.postValue(Resource.error(message, new TaskResult(note)));
            } else {
                noteResult.postValue(Resource.success(new TaskResult(note)));
            }
        }));
        task.execute();
        noteResult.setValue(Resource.loading(null));
        return noteResult;
    }

    @MainThread
    public MutableLiveData<Resource<TaskResult>> renameServer(@NonNull final FulongContext ctx, @NonNull final String uuid, @NonNull final String rename) {
        FulongTask task = new RenameTask(ctx, uuid, rename);
        task.setCallback(new ConcurrentSessionCallback((t, code, finished) -> {
            if (code != 2) {
                ConnectTask connectTask = t.getConnectTask();
                String message = connectTask == null ? "" : connectTask.getErrorMessage();
                // Like updateNote, both outcomes carry the requested name, while loading carries
                // null.
                renameResult.postValue(Resource.error(message, new TaskResult(rename)));
            } else {
                renameResult.postValue(Resource.success(new TaskResult(rename)));
            }
        }));
        task.execute();
        renameResult.setValue(Resource.loading(null));
        return renameResult;
    }

    public MutableLiveData<Resource<FulongServerDetailJson>> getServerDetail() {
        return serverDetail;
    }

    public MutableLiveData<Resource<TaskResult>> getCommandResult() {
        return commandResult;
    }

    public MutableLiveData<Resource<TaskResult>> getStatusResult() {
        return statusResult;
    }

    public MutableLiveData<Resource<TaskResult>> getNoteResult() {
        return noteResult;
    }

    public MutableLiveData<Resource<TaskResult>> getModeResult() {
        return modeResult;
    }

    public MutableLiveData<Resource<TaskResult>> getRenameResult() {
        return renameResult;
    }

    public MutableLiveData<Resource<FulongServiceTokenJson>> getTokenResult() {
        return tokenResult;
    }
}
