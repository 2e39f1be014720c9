package com.galsario.cmpt.preference;

/**
 * The preferences object's side of CmptPreferences.
 */
public interface CmptPreference extends CmptPreferences {
}
