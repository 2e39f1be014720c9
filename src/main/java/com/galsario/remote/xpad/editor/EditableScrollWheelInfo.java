/*
 * Editable ScrollWheelInfo that adds an optional label, plus setters that write the inherited
 * sensitivity and work-type fields directly with no range check. equals and hashCode add the label
 * to the base comparison.
 */
package com.galsario.remote.xpad.editor;

import androidx.annotation.Nullable;

import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;

import java.util.Objects;

public class  EditableScrollWheelInfo extends ScrollWheelInfo {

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
        // Requires the other object to be an EditableScrollWheelInfo; null also fails here.
        if (!(o instanceof EditableScrollWheelInfo)) return false;
        if (!super.equals(o)) return false;
        EditableScrollWheelInfo that = (EditableScrollWheelInfo) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), label);
    }

    public EditableScrollWheelInfo() {
        super();
    }

    public EditableScrollWheelInfo(ScrollWheelInfo info) {
        super(info);
    }

}
