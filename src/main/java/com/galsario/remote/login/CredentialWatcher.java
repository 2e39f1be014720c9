/*
 * Binds to one password EditText at construction by registering itself as that field's
 * TextWatcher. Any edit then clears the error shown on the TextInputLayout, including the
 * programmatic edit made by setPassword.
 */
package com.galsario.remote.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The sign-in screen's password field: fills it, and clears the field's error once the user types.
 */
public class CredentialWatcher implements TextWatcher {
    private final EditText field;
    private final TextInputLayout layout;

    public CredentialWatcher(EditText field, TextInputLayout layout) {
        this.field = field;
        this.layout = layout;
        // Registering here means setPassword also reaches afterTextChanged and clears a shown
        // error.
        field.addTextChangedListener(this);
    }

    public void setPassword(String password) {
        field.setText(password);
    }

    public String getPassword() {
        // An empty field gives "", not null.
        return field.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passing null removes the error text from the layout.
        layout.setError(null);
    }
}
