/*
 * Groups the toolbar's observable section values and the item types that fill them. Value is a
 * plain MutableLiveData subclass that a section publishes through. Item carries an immutable id
 * with enabled and checked flags. Each final Item subclass adds no state: its class alone marks
 * which section an item belongs to, and toString shows that class name. Because items cannot
 * change after construction, changing a flag means posting a new item.
 */
package com.galsario.remote.session.toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

/**
 * The session toolbar's sections as observable values: each section holds the items it shows
 * (an item is an id with its enabled/checked state).
 */
public final class ToolbarLiveData {
    /**
     * Private so the class serves only as a namespace for its nested types.
     */
    private ToolbarLiveData() {
    }

    /** One section's current value; observers see each change. */
    public static class Value<T> extends MutableLiveData<T> {
        /**
         * Starts with no value set, so getValue returns null until the first setValue or
         * postValue.
         */
        public Value() {
        }

        /**
         * Starts holding initial, which observers receive as soon as they become active.
         */
        public Value(@Nullable T initial) {
            super(initial);
        }
    }

    /** A toolbar entry: what it is (id), whether it can be used and whether it is on. */
    public static class Item {
        public final int id;
        public final boolean enabled;
        public final boolean checked;

        /**
         * Protected so only the typed subclasses below create items; the fields are final, so
         * flipping a flag needs a new instance.
         */
        protected Item(int id, boolean enabled, boolean checked) {
            this.id = id;
            this.enabled = enabled;
            this.checked = checked;
        }

        @NonNull
        @Override
        public String toString() {
            // Uses the runtime class, so new Power(3, true, false) prints Power{id=3,
            // enabled=true, checked=false}.
            return getClass().getSimpleName() + "{id=" + id + ", enabled=" + enabled + ", checked=" + checked + '}';
        }
    }

    /**
     * Like every subclass here, it only forwards to Item; the type alone tells the sections apart.
     */
    public static final class Input extends Item {
        public Input(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Display extends Item {
        public Display(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Power extends Item {
        public Power(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Audio extends Item {
        public Audio(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Extra extends Item {
        public Extra(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Option extends Item {
        public Option(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Layout extends Item {
        public Layout(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Quality extends Item {
        public Quality(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Menu extends Item {
        public Menu(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Mode extends Item {
        public Mode(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Scale extends Item {
        public Scale(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }

    public static final class Feature extends Item {
        public Feature(int id, boolean enabled, boolean checked) {
            super(id, enabled, checked);
        }
    }
}
