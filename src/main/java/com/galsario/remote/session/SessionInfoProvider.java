/*
 * Contract for building a non-null SessionConfig from an Android Context.
 */
package com.galsario.remote.session;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionConfig;

public interface SessionInfoProvider {
    @NonNull SessionConfig createSessionInfo(@NonNull Context context);
}
