/*
 * Supplies a FulongTask to callers through a single getter.
 */
package com.galsario.remote.session.builder;

import com.galsario.fulong.task.FulongTask;

public interface TaskProvider {
    FulongTask getTask();
}
