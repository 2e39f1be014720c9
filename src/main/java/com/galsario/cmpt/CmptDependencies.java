package com.galsario.cmpt;

import com.galsario.cmpt.preference.CmptPreferences;

/**
 * The application object must implement this; the command-prompt settings read it.
 */
public interface CmptDependencies {
    CmptPreferences getCmptPreferences();
}
