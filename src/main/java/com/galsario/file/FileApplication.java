package com.galsario.file;

import com.galsario.file.preference.ConflictPolicyPreference;
import com.galsario.file.preference.FileSettings;

/**
 * The application object gives the file screens their settings.
 */
public interface FileApplication {
    FileSettings getFilePreferences();

    ConflictPolicyPreference getFileSettings();
}
