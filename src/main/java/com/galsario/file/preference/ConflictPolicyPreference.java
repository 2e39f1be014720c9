package com.galsario.file.preference;

import android.content.Context;

/**
 * What to do when a transferred file meets one of the same name (0 ask, 1 keep both by renaming,
 * 2 overwrite), and how long file transfers keep running in the background.
 */
public interface ConflictPolicyPreference {
    int getSameNameFileRule(Context context);

    String getRunBackgroundFile();
}
