package com.galsario.remote.bean;

/** One row of a PreferenceListView: the key and value it sets, its title, summary and icon. */
public class PreferenceItem {
    public final String key;
    public final int titleRes;
    public final int summaryRes;
    public final Object value;
    public final int iconRes;

    public PreferenceItem(String key, int titleRes, int summaryRes, Object value, int iconRes) {
        this.key = key;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.value = value;
        this.iconRes = iconRes;
    }
}
