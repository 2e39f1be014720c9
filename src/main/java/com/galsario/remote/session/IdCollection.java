/*
 * Declares a collection of integer ids with add, remove and array retrieval, plus a listener whose
 * state argument is limited at source level to STATE_ADDED or STATE_REMOVED.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IdCollection {

    void add(int id);

    void remove(int id);

    Integer[] getItems();

    int STATE_ADDED = 1;
    int STATE_REMOVED = 2;

    interface IdListener {
        void onItemChanged(@IdSource int state);
    }

    @IntDef(value = {STATE_ADDED, STATE_REMOVED})
    @Retention(RetentionPolicy.SOURCE)
    @interface IdSource {
    }

}
