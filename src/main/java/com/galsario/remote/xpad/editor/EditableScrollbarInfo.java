/*
 * Editable ScrollbarInfo that adds an optional label, plus setters that write the inherited
 * sensitivity and work-type fields directly with no range check. equals and hashCode add the label
 * to the base comparison.
 */
package com.galsario.remote.xpad.editor;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

import java.util.Objects;

public class EditableScrollbarInfo extends ScrollbarInfo {
    @Nullable
    public String label;

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    public void setSensitivity(float sensitivity) {
        this.mSensitivity = sensitivity;
    }

    public void setWorkType(int workType) {
        this.mWorkType = workType;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the other object to be an EditableScrollbarInfo; null also fails here.
        if (!(o instanceof EditableScrollbarInfo)) return false;
        if (!super.equals(o)) return false;
        EditableScrollbarInfo that = (EditableScrollbarInfo) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), label);
    }

    public EditableScrollbarInfo() {
        super();
    }

    public EditableScrollbarInfo(ScrollbarInfo info) {
        super(info);
    }
}
