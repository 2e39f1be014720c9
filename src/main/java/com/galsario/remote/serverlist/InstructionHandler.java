/*
 * Contract for acting on an optional instruction link, given an optional activity result launcher.
 */
package com.galsario.remote.serverlist;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;

import com.galsario.remote.InstructionLink;

public interface InstructionHandler {
    void handle(@Nullable InstructionLink info, @Nullable ActivityResultLauncher<Intent> Launcher);
}
