/*
 * Runs a service-desk backend task inside a WorkManager worker and turns its outcome into the
 * work's output data. The input Data is decoded into Params by fromData, and a subclass builds the
 * concrete task from it in createTask. doWork needs initialize to have handed over a FulongContext
 * through setFulongContext before any task can be made; without one the work fails at once. A
 * successful task's result goes through getResult and WorkResultParser.toData. A failed task, an
 * interrupted wait or a missing context is written with WorkErrorInfo.toData.
 */
package com.galsario.remote.servicedesk.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.task.FulongTask;

/**
 * Runs one backend task of the service desk and waits for it; a success carries the task's result
 * (see WorkResultParser), a failure its status and error (see WorkErrorInfo).
 */
public abstract class FulongWorker extends Worker {
    /**
     * Callback that initialize runs with the fresh worker, so it can call setFulongContext before
     * doWork needs the context.
     */
    public interface Initializer<W extends FulongWorker> {
        void init(W worker);
    }


    /** Input of a service-desk work; each worker reads the fields its task needs. */
    public static class Params {
        /**
         * Keys of the Data entries. toData and fromData must use the same names, or fromData reads
         * 0 or null for any field written under an old name.
         */
        private static final String TEAM = "team_id", CHANNEL = "channel_id", SESSION = "session_id",
                TYPE = "type", START_TIME = "start_log_time", END_TIME = "end_log_time",
                SESSION_UID = "session_uid", DRAW = "draw", START_ID = "start_id";
        public final int teamId;
        public final String channelId;
        public final int sessionId;
        public final int type;
        public final String startLogTime;
        public final String endLogTime;
        public final String sessionUid;
        public final long draw;
        public final long startId;

        private Params(Builder b) {
            teamId = b.teamId;
            channelId = b.channelId;
            sessionId = b.sessionId;
            type = b.type;
            startLogTime = b.startLogTime;
            endLogTime = b.endLogTime;
            sessionUid = b.sessionUid;
            draw = b.draw;
            startId = b.startId;
        }

        /**
         * Writes all nine fields, including those a given worker ignores, so one encoding serves
         * every subclass.
         */
        public static Data toData(Params p) {
            return new Data.Builder().putInt(TEAM, p.teamId).putString(CHANNEL, p.channelId)
                    .putInt(SESSION, p.sessionId).putInt(TYPE, p.type).putString(START_TIME, p.startLogTime)
                    .putString(END_TIME, p.endLogTime).putString(SESSION_UID, p.sessionUid)
                    .putLong(DRAW, p.draw).putLong(START_ID, p.startId).build();
        }

        /**
         * Missing entries come back as 0 for numbers and null for strings. For example, a work
         * enqueued with only teamId and sessionId yields a null channelId and a draw of 0.
         */
        public static Params fromData(Data d) {
            return new Builder().teamId(d.getInt(TEAM, 0)).channelId(d.getString(CHANNEL))
                    .sessionId(d.getInt(SESSION, 0)).type(d.getInt(TYPE, 0))
                    .startLogTime(d.getString(START_TIME)).endLogTime(d.getString(END_TIME))
                    .sessionUid(d.getString(SESSION_UID)).draw(d.getLong(DRAW, 0)).startId(d.getLong(START_ID, 0))
                    .build();
        }

        public static class Builder {
            private int teamId;
            private String channelId;
            private int sessionId;
            private int type;
            private String startLogTime;
            private String endLogTime;
            private String sessionUid;
            private long draw;
            private long startId;

            public Builder teamId(int teamId) {
                this.teamId = teamId;
                return this;
            }

            public Builder channelId(String channelId) {
                this.channelId = channelId;
                return this;
            }

            public Builder sessionId(int sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public Builder type(int type) {
                this.type = type;
                return this;
            }

            public Builder startLogTime(String time) {
                this.startLogTime = time;
                return this;
            }

            public Builder endLogTime(String time) {
                this.endLogTime = time;
                return this;
            }

            public Builder sessionUid(String sessionUid) {
                this.sessionUid = sessionUid;
                return this;
            }

            public Builder draw(long draw) {
                this.draw = draw;
                return this;
            }

            public Builder startId(long startId) {
                this.startId = startId;
                return this;
            }

            public Params build() {
                return new Params(this);
            }
        }
    }

    /**
     * Set only through setFulongContext, normally by the class's Initializer during initialize;
     * doWork checks it for null before using it.
     */
    private FulongContext fulongContext;

    protected FulongWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public void setFulongContext(FulongContext context) {
        this.fulongContext = context;
    }

    /** Applies the worker class's static initializer (which hands over the backend context). */
    protected abstract void initialize();

    protected abstract FulongTask createTask(FulongContext context, Params params);

    protected abstract Object getResult(FulongTask task);

    @NonNull
    @Override
    public Result doWork() {
        // Must run before the null check below, because the context is expected to arrive from the
        // static initializer here and not from the constructor.
        initialize();
        if (fulongContext == null) {
            // With no initializer registered, the work fails with STATUS_FAILED, error code 0 and
            // a fixed message instead of throwing.
            return Result.failure(WorkErrorInfo.toData(FulongTask.STATUS_FAILED, 0, "no backend context"));
        }
        FulongTask task = createTask(fulongContext, Params.fromData(getInputData()));
        // start comes before await, and await blocks this worker thread until the task yields a
        // status.
        task.start();
        int status;
        try {
            status = task.await();
        } catch (InterruptedException e) {
            // On interruption the task is cancelled so it does not run on after the work ends. The
            // interrupt flag is restored for the calling thread, and the failure carries
            // STATUS_CANCELLED with no message.
            task.cancel();
            Thread.currentThread().interrupt();
            return Result.failure(WorkErrorInfo.toData(FulongTask.STATUS_CANCELLED, 0, null));
        }
        // Any status other than STATUS_SUCCESS becomes a failure carrying that status plus the
        // task's own error code and message.
        if (status != FulongTask.STATUS_SUCCESS) {
            return Result.failure(WorkErrorInfo.toData(status, task.getErrorCode(), task.getErrorMessage()));
        }
        // getResult is reached only after success. WorkResultParser may keep a large result in
        // memory and put only its cache key into the data.
        return Result.success(WorkResultParser.toData(getResult(task)));
    }
}
