/*
 * Shows a bottom sheet of actions for one calling card: delete, edit, and suspend or enable. The
 * card arrives as a serializable "card" argument and is saved under the same key on recreation.
 * onViewCreated reloads it from saved state first, else from arguments. Each button dismisses the
 * sheet and then reports the card through CardActionListener, which the host sets with setCallback
 * after construction.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.CallingCard;

import app.ui.binding.ItemActionsBinding;


public class CallingCardActionDialog extends DialogFragment {
    public static final String TAG = "CallingCardActionDialog";

    /**
     * Set in onCreateView; onViewCreated relies on it already holding the inflated layout.
     */
    private ItemActionsBinding binding;
    /**
     * Null until onViewCreated reads it, and stays null if neither saved state nor arguments carry
     * a card.
     */
    private CallingCard card;

    /**
     * The callback is not saved in state. After recreation it stays null until setCallback is
     * called again, and clicks then only call dismiss().
     */
    private CardActionListener callback;
    public void setCallback(CardActionListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ItemActionsBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "card" key that onViewCreated reads first on recreation.
        outState.putSerializable("card", card);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here, when the dialog and its window exist: bottom gravity,
        // full width, a transparent background so only the inflated layout draws, and the bottom
        // slide animation.
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            card = (CallingCard) savedInstanceState.getSerializable("card");
        } else {
            card = (CallingCard) getArguments().getSerializable("card");
        }
        // Without a card no labels or click listeners are set, so the buttons do nothing.
        if (card == null) {
            return;
        }

        final CallingCardActionDialog self = this;
        // The suspend button works as a toggle: a suspended card shows the enable text and icon,
        // and an active card shows the disable ones.
        if (card.isSuspended()) {
            binding.suspend.setText(R.string.card_action_enable);
            binding.suspend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_enable, 0, 0, 0);
        } else {
            binding.suspend.setText(R.string.card_action_disable);
            binding.suspend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_card_disable, 0, 0, 0);
        }

        binding.delete.setOnClickListener(v -> {
            // Every handler calls dismiss() before the callback and passes the card held by this
            // dialog.
            self.dismiss();
            if (self.callback != null) {
                self.callback.onDelete(self.card);
            }
        });

        binding.edit.setOnClickListener(v -> {
            self.dismiss();
            if (self.callback != null) {
                self.callback.onEdit(self.card);
            }
        });

        binding.suspend.setOnClickListener(v -> {
            self.dismiss();
            if (self.callback != null) {
                self.callback.onToggle(self.card);
            }
        });
    }

    public interface CardActionListener {
        void onEdit(CallingCard card);
        void onDelete(CallingCard card);
        void onToggle(CallingCard card);
    }
}
