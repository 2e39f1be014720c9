package com.galsario.remote.keyboard.mvp.model;

/**
 * The soft keyboard's stored settings, as handed to the keyboard view.
 */
public interface KeyboardPreference {
}
