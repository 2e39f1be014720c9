/*
 * Queries and toggles a list's selection mode and selection coverage.
 */
package com.galsario.file;

public interface FileSelectionState {
    boolean setSelecting(boolean selecting);

    boolean isSelecting();

    boolean isEmpty();

    boolean isSelectable();

    boolean isAllSelected();
}
