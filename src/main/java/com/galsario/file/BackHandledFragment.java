package com.galsario.file;

/**
 * A page of the file-transfer screen that may consume the up button (onBackPressed) or the back
 * key (onBackKey) before the activity does.
 */
public interface BackHandledFragment {
    boolean onBackPressed();

    boolean onBackKey();
}
