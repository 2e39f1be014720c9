package com.galsario.remote.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats a code typed into a field as digit groups joined by a separator ("123-456-789"): keeps
 * only digits, at most maxDigits of them, and reports when the code becomes valid (at least
 * minDigits) or stops being valid.
 */
public class SeparatorFormatter implements TextWatcher {
    private final EditText field;
    private final int maxDigits;
    private final int minDigits;
    private final int groupSize;
    private final char separator;
    private boolean formatting;
    private Boolean valid;

    /** maxGroups groups of groupSize digits at most, e.g. (field, 12, 9, 4, 3, '-'). */
    public SeparatorFormatter(EditText field, int maxDigits, int minDigits, int maxGroups, int groupSize, char separator) {
        this.field = field;
        this.maxDigits = Math.min(maxDigits, maxGroups * groupSize);
        this.minDigits = minDigits;
        this.groupSize = groupSize;
        this.separator = separator;
        field.addTextChangedListener(this);
    }

    /** Called when the code turns valid or invalid. */
    protected void onValidChanged(boolean valid) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting || s == null) return;
        final StringBuilder digits = new StringBuilder();
        for (int i = 0; i < s.length() && digits.length() < maxDigits; i++) {
            if (Character.isDigit(s.charAt(i))) digits.append(s.charAt(i));
        }
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % groupSize == 0) text.append(separator);
            text.append(digits.charAt(i));
        }
        if (!text.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
            field.setSelection(s.length());
        }
        final boolean nowValid = digits.length() >= minDigits;
        if (valid == null || valid != nowValid) {
            valid = nowValid;
            onValidChanged(nowValid);
        }
    }
}
