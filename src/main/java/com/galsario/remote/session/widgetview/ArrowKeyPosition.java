/*
 * Immutable position of an arrow-key widget, made through ArrowKeyPositionBuilder. The type is
 * fixed when the builder is created, and top and left are optional.
 */
package com.galsario.remote.session.widgetview;

/**
 * A widget's spot in its container, as top and left margins in pixels.
 */
public class ArrowKeyPosition {
    public enum Type {
        ARROWKEY
    }

    public final Type type;
    public final float top;
    public final float left;

    private ArrowKeyPosition(ArrowKeyPositionBuilder builder) {
        type = builder.type;
        top = builder.top;
        left = builder.left;
    }

    public static class ArrowKeyPositionBuilder {
        private final Type type;
        /**
         * Top and left stay 0f when their setters are not called, so the margins put the widget at
         * the container's top-left corner.
         */
        private float top;
        private float left;

        /**
         * The type is required up front, so every built position has one.
         */
        public ArrowKeyPositionBuilder(Type type) {
            this.type = type;
        }

        public ArrowKeyPositionBuilder setTop(float top) {
            this.top = top;
            return this;
        }

        public ArrowKeyPositionBuilder setLeft(float left) {
            this.left = left;
            return this;
        }

        public ArrowKeyPosition build() {
            return new ArrowKeyPosition(this);
        }
    }
}
