package com.galsario.file.datalist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters; each removes the items it matches and passes the rest to the next one.
 */
public abstract class ItemFilter<T> {
    @Nullable
    private final ItemFilter<T> next;

    protected ItemFilter(@Nullable ItemFilter<T> next) {
        this.next = next;
    }

    protected abstract boolean matches(@NonNull T item);

    public List<T> apply(List<T> items) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (!matches(item)) {
                kept.add(item);
            }
        }
        return next == null ? kept : next.apply(kept);
    }
}
