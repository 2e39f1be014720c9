/*
 * AlertDialog that asks which side of a modifier key, Ctrl, Shift or Alt, applies, with radio
 * buttons for left and right. The constructors map the modifier's view id to a ModifierKey and
 * store the starting side. onCreate inflates the layout, sets the title, button labels and
 * OK/Cancel buttons, then checks the starting radio button. OK copies the checked state into
 * leftSelected, Cancel leaves it as it was, and both dismiss. Callers read the result through
 * isLeftSelected and the public selectedId.
 */
package com.galsario.remote.xpad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.annotation.StyleRes;

import com.galsario.remote.R;

import com.galsario.remote.xpad.editor.EditableButtonInfo;

import databinding.ModifierKeyBinding;

/**
 * Select left/right modifier key
 */
public class ModifierKeyDialog extends AlertDialog implements
        DialogInterface.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    public enum ModifierKey {CTRL, SHIFT, ALT}

    public enum ModifierSide {LEFT, RIGHT, EITHER}

    private ModifierKeyBinding binding;

    private boolean leftSelected;

    public int selectedId;
    private ModifierKey modifier;

    /**
     * modifierId must be ctrlKey, shiftKey or altKey; any other id leaves modifier null, and the
     * switch in modifierName throws NullPointerException when onCreate builds the title.
     */
    public ModifierKeyDialog(Context context, @StyleRes int themeResId, int modifierId, boolean leftDefault) {
        super(context, themeResId);
        selectedId = modifierId;
        leftSelected = leftDefault;
        if (modifierId == R.id.ctrlKey) {
            modifier = ModifierKey.CTRL;
        } else if (modifierId == R.id.shiftKey) {
            modifier = ModifierKey.SHIFT;
        } else if (modifierId == R.id.altKey) {
            modifier = ModifierKey.ALT;
        }
    }

    /**
     * Same as the themed constructor but always uses the modifierKeyDialog style.
     */
    public ModifierKeyDialog(Context context, int modifierId, boolean leftDefault) {
        super(context, R.style.modifierKeyDialog);
        selectedId = modifierId;
        leftSelected = leftDefault;
        if (modifierId == R.id.ctrlKey) {
            modifier = ModifierKey.CTRL;
        } else if (modifierId == R.id.shiftKey) {
            modifier = ModifierKey.SHIFT;
        } else if (modifierId == R.id.altKey) {
            modifier = ModifierKey.ALT;
        }
    }

    public void attachEditor(EditableButtonInfo info) {
    }

    public boolean isLeftSelected() {
        return leftSelected;
    }

    /**
     * Only checks the id; the side is read from the left button's checked state when OK is
     * pressed.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i != binding.leftButton.getId() && i != binding.rightButton.getId()) {
            throw new IllegalArgumentException("unexpected radio id: " + i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view and buttons are set before super.onCreate because AlertDialog lays out its
        // content from them during onCreate.
        binding = ModifierKeyBinding.inflate(getLayoutInflater());
        setView(binding.getRoot());
        // The modifier name is wrapped in brackets, for example "[Shift]", and substituted into
        // the modifierTitle format string.
        setTitle(String.format(getContext().getString(R.string.modifierTitle), "[" + modifierName(modifier) + "]"));
        setupViews();
        super.onCreate(savedInstanceState);
    }

    private void setupViews() {
        binding.leftButton.setText(getContext().getString(R.string.modifierLeft) + " " + modifierName(modifier));
        binding.rightButton.setText(getContext().getString(R.string.modifierRight) + " " + modifierName(modifier));
        binding.sideGroup.setOnCheckedChangeListener(this);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.modifierOk), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.modifierCancel), this);

        // The checked-change listener is already registered, so this check goes through
        // onCheckedChanged with a valid id.
        if (leftSelected) {
            binding.leftButton.setChecked(true);
        } else {
            binding.rightButton.setChecked(true);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A negative click leaves leftSelected at its earlier value.
        if (DialogInterface.BUTTON_POSITIVE == i) {
            leftSelected = binding.leftButton.isChecked();
        }
        dismiss();
    }

    private String modifierName(ModifierKey modifier) {
        switch (modifier) {
            case CTRL:
                return "Ctrl";
            case SHIFT:
                return "Shift";
            case ALT:
                return "Alt";
            default:
                return null;
        }
    }
}
