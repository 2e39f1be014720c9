package keyboardsetting;

/**
 * The soft keyboard's stored choices: mode (0 basic, 1 full, 2 extended) and two option switches.
 */
public interface KeyboardSettings {
    int getMode();

    void setMode(int mode);

    boolean isOptionChecked();

    void setOptionChecked(boolean checked);

    boolean isSwitchChecked();

    void setSwitchChecked(boolean checked);
}
