package model;

/**
 * One row of the server list's view menu: a list layout (computers or groups), a shown detail or
 * a group action. The type's ordinal is the row's view type and the stored display pattern.
 */
public class ViewPattern {
    public enum Type {
        VP_COMPUTER,
        VP_GROUP,
        VP_SHOW_OFFLINE,
        VP_SHOW_FAVORITES_ONLY,
        VP_SHOW_DEVICE_NAME,
        VP_SHOW_LOGON_USER,
        VP_SHOW_DOMAIN,
        VP_SHOW_NOTES,
        VP_COMPACT,
        VP_EXPAND_ALL,
        VP_COLLAPSE_ALL,
    }

    private final Type type;
    private final int labelRes;
    private boolean checked;
    private boolean enabled = true;

    public ViewPattern(Type type, int labelRes) {
        this.type = type;
        this.labelRes = labelRes;
    }

    public Type getType() {
        return type;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public ViewPattern setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ViewPattern setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
