/*
 * Adds an optional editor label to a NumericKeypadInfo and folds it into equals and hashCode. Two
 * keypads with equal base data but different labels therefore compare unequal.
 */
package com.galsario.remote.xpad.editor;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

import java.util.Objects;

public class EditableNumericKeypadInfo extends NumericKeypadInfo {
    @Nullable
    public String label;

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        // This test also rejects null before super.equals runs.
        if (!(o instanceof EditableNumericKeypadInfo)) return false;
        if (!super.equals(o)) return false;
        EditableNumericKeypadInfo that = (EditableNumericKeypadInfo) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), label);
    }

    public EditableNumericKeypadInfo() {
        super();
    }

    public EditableNumericKeypadInfo(NumericKeypadInfo info) {
        super(info);
    }
}
