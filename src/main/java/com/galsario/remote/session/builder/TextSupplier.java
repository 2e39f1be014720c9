package com.galsario.remote.session.builder;

/**
 * Supplies a piece of text (empty when there is none to give).
 */
public interface TextSupplier {
    String get();
}
