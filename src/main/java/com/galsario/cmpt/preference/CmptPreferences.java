package com.galsario.cmpt.preference;

/**
 * How long a command-prompt session keeps running in the background (milliseconds as text).
 */
public interface CmptPreferences {
    String getRunBackgroundCmpt();

    void setRunBackgroundCmpt(String flag);
}
