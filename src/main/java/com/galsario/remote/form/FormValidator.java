package com.galsario.remote.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches one input field: every text change runs validate on the field's text, and
 * onValidChanged hears the result whenever it differs from the last one (the first check always
 * reports). update re-checks the current text.
 */
public abstract class FormValidator<T> implements TextWatcher {
    private final EditText field;
    private Boolean valid;

    @SuppressWarnings("this-escape")
    public FormValidator(EditText field) {
        this.field = field;
        if (field != null) {
            field.addTextChangedListener(this);
            check();
        }
    }

    protected abstract boolean validate(T text);

    protected void onValidChanged(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid != null && valid;
    }

    public void update() {
        check();
    }

    @SuppressWarnings("unchecked")
    private void check() {
        boolean now = validate((T) (field != null ? field.getText().toString() : ""));
        if (valid == null || valid != now) {
            valid = now;
            onValidChanged(now);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        check();
    }
}
