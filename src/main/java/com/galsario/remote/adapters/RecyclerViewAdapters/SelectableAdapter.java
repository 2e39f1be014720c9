package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.Nullable;

import java.util.Collection;

public interface SelectableAdapter<T> {

    SelectableAdapter<T> setItems(@Nullable  Collection<T> items);

    SelectableAdapter<T> setMultiSelect(boolean bMultiSelect);

    void setHeaderText(@Nullable String headerText, @Nullable String footerText);

    SelectableAdapter<T> setFooterText(@Nullable String footerText, @Nullable String actionText);

    SelectableAdapter<T> setActionListener(ServerListActionListener listener);

    SelectableAdapter<T> resetItems();

    SelectableAdapter<T> clearSelection();

    SelectableAdapter<T> setCheckable(boolean canCheck);

    void setSelectable(boolean canSelect);

    void onNameChanged(int groupId, String name);
}
