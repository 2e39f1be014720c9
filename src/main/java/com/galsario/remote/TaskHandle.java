/*
 * Wraps a FulongTask so callers can cancel it and receive one TaskResult when it finishes.
 * setResultListener installs a task callback that ignores unfinished updates. Once the task
 * finishes, it reports success with the response data or an error with the task's error code.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.task.FulongTask;

public interface TaskHandle<T> {

    void setResultListener(ResultListener<T> listener);

    void cancel();

    FulongTask task();

    class DefaultTaskHandle<T> implements TaskHandle<T> {
        private final FulongTask task;

        private DefaultTaskHandle(@NonNull FulongTask task) {
            this.task = task;
        }

        public static DefaultTaskHandle of(@NonNull FulongTask task) {
            return new DefaultTaskHandle<>(task);
        }

        @Override
        public void setResultListener(ResultListener<T> listener) {
            task.setCallback((task, status, finished) -> {
                // Progress updates before completion are dropped, so the listener hears only the
                // final outcome.
                if (!finished) return;

                // status 2 means the task succeeded
                if (2 == status) {
                    notifySuccess(task, listener);
                } else {
                    notifyError(task, listener);
                }
            });
        }

        @Override
        public void cancel() {
            task.cancel();
        }

        /**
         * A null listener is accepted and receives nothing; an error result carries no data, only
         * the task's error code.
         */
        protected void notifyError(@NonNull FulongTask task, @Nullable ResultListener<T> listener) {
            if (listener != null) {
                listener.onResult(TaskResult.taskError(null, task.getErrorCode()));
            }
        }

        protected void notifySuccess(@NonNull FulongTask task, @Nullable ResultListener<T> listener) {
            if (listener != null) {
                listener.onResult(TaskResult.success(task.getResponse().getData()));
            }
        }

        @Override
        public FulongTask task() {
            return task;
        }

        /**
         * Creates handles whose type parameter is fixed by the factory's own type parameter.
         */
        public static class Factory<T> {
            public DefaultTaskHandle<T> create(@NonNull FulongTask task) {
                return new DefaultTaskHandle<T>(task);
            }
        }
    }

    interface ResultListener<T> {
        void onResult(TaskResult<T> taskResult);
    }
}
