/*
 * Lets the user assign up to two assistant technicians to a support session. Each of two slots
 * shows the current assistant. Tapping a slot opens choose mode, listing the channel's active
 * technicians as a single-choice radio list, and the choose-confirm button writes the pick back
 * into that slot. The confirm button enables once both slots hold ids that differ from the stored
 * pair, and it then sends both ids through addTechnicians. The channel fetch starts when the view
 * is created; its result and the assign result arrive through LiveData observers.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import annotation.MaskIds;

import app.ui.binding.RadioItemBinding;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.NameMatcher;
import com.galsario.remote.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SupportSessionAssignDialog2 extends BaseSupportSessionDialog {
    public static final String TAG = "SupportSessionAssignDialog";

    private int teamId;
    private SupportSession session;
    /**
     * Which slot the open list edits: ACTION_FIRST, ACTION_SECOND, or ACTION_NONE while the list
     * is closed.
     */
    private int selectedAction = ACTION_NONE;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_FIRST = 1;
    private static final int ACTION_SECOND = 2;

    /**
     * The last successfully fetched channel. It stays null until a fetch succeeds, and until then
     * the list offers only the none row.
     */
    private ChannelBean channel;
    /**
     * The single checked row of the open list. The row click handlers uncheck it before checking
     * another row, so at most one row is checked.
     */
    private RadioItemBinding selectedItem;

    /**
     * Teams and sessions travel in the arguments bundle, so the session must stay Serializable.
     */
    public static SupportSessionAssignDialog2 newInstance(int teamId, SupportSession session) {
        SupportSessionAssignDialog2 fragment = new SupportSessionAssignDialog2();
        Bundle arguments = new Bundle();
        arguments.putInt("teamId", teamId);
        arguments.putSerializable("session", session);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows a row, keeps the technician id in the name view's tag for onConfirmClick, checks the
     * row when id equals selectedId, and disables it when the id is masked. Example: with
     * selectedId 7 and maskList [4], row 7 is checked and becomes selectedItem, while row 4 is
     * greyed out.
     */
    private void bindOption(RadioItemBinding binding, String name, int id, int selectedId, @MaskIds List<Integer> maskList) {
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.name.setText(name);
        binding.name.setTag(id);
        if (selectedId == id) {
            binding.check.setChecked(true);
            selectedItem = binding;
        } else {
            binding.check.setChecked(false);
        }
        if (maskList.contains(id)) {
            binding.check.setEnabled(false);
            binding.getRoot().setEnabled(false);
            binding.name.setEnabled(false);
        } else {
            binding.check.setEnabled(true);
            binding.getRoot().setEnabled(true);
            binding.name.setEnabled(true);
        }
        binding.check.setOnClickListener(v -> {
            if (selectedItem != binding) {
                if (selectedItem != null) {
                    selectedItem.check.setChecked(false);
                }
                binding.check.setChecked(true);
                selectedItem = binding;
            }
        });

        // A tap anywhere on the row acts like a tap on its radio button.
        binding.getRoot().setOnClickListener(v -> {
            binding.check.performClick();
        });
    }

    /**
     * Writes the checked row's name and id into the slot being edited; with nothing checked, the
     * slot keeps its value. Either way, the selection is reset and choose mode is closed.
     */
    private void onConfirmClick(View view) {
        if (selectedItem != null) {
            String selectedName = selectedItem.name.getText().toString();
            int selectedId = (int) selectedItem.name.getTag();
            setValueText((selectedAction == ACTION_FIRST ? binding.firstOption : binding.secondOption).you, selectedName, selectedId);
        }
        selectedItem = null;
        selectedAction = ACTION_NONE;
        applyChooseMode(false);
    }

    /**
     * Opens the list for one slot and rebuilds every row, so each opening reflects the other
     * slot's current pick.
     */
    private void onActionClick(View view, int action) {
        applyChooseMode(true);
        selectedAction = action;
        binding.noticeText.setText(R.string.technician_label);
        binding.noticeText.setVisibility(View.INVISIBLE);
        String title = getString(R.string.choose_technician_title);
        if (action == ACTION_FIRST) {
            // The slot number is appended to the title, for example the choose title followed by 1
            // for the first slot.
            binding.actionTitle.setText(title + "1");
        } else {
            binding.actionTitle.setText(title + "2");
        }
        binding.optionContainer.removeAllViews();
        int selectedValue;
        if (selectedAction == ACTION_FIRST) {
            // The slot's tag holds its current id, so that row starts checked.
            selectedValue = (Integer) binding.firstOption.you.getTag();
        } else {
            selectedValue = (Integer) binding.secondOption.you.getTag();
        }
        // the technician of the other slot and the current assignee cannot be picked
        List<Integer> maskIds = new ArrayList<>();
        Integer unSelectedValue;
        if (ACTION_FIRST == action) {
            unSelectedValue = (Integer) binding.secondOption.you.getTag();
        } else {
            unSelectedValue = (Integer) binding.firstOption.you.getTag();
        }
        // Ids of 0 or less are never masked, so both slots can be none at once. Example: editing
        // slot 1 while slot 2 holds 7 and the assignee is 3 gives masks [7, 3].
        if (unSelectedValue != null && unSelectedValue > 0) {
            maskIds.add(unSelectedValue);
        }
        if (session.hasAssignee()) {
            maskIds.add(session.getAssigneeId());
        }
        bindOption(binding.noneOption, getString(R.string.none_label), 0, selectedValue, maskIds);
        // Without a loaded channel, only the none row is offered.
        if (channel == null || channel.getTechnicians() == null) {
            return;
        }
        for (Technician tech : channel.getTechnicians()) {
            if (!tech.isActive()) {
                continue;
            }
            RadioItemBinding itemBinding;
            // The signed-in user's entry reuses the fixed selfOption row and shows its you marker.
            // Every other active technician gets a freshly inflated row, and the notice label
            // becomes visible only once such a row exists.
            if (NameMatcher.matches(tech.email, userId)) {
                itemBinding = binding.selfOption;
                itemBinding.you.setVisibility(View.VISIBLE);
            } else {
                itemBinding = RadioItemBinding.inflate(LayoutInflater.from(getContext()), binding.optionContainer, false);
                binding.optionContainer.addView(itemBinding.getRoot());
                binding.noticeText.setVisibility(View.VISIBLE);
            }
            bindOption(itemBinding, tech.email, tech.id, selectedValue, maskIds);
        }
    }

    /**
     * Enables only when both slots hold an id and at least one differs from the session's stored
     * assistants. Example: with assistants 5 and 0, slots 5 and 0 leave it disabled, while
     * changing slot 2 to 9 enables it.
     */
    private void updateConfirmEnabled() {
        binding.confirmButton.setEnabled(false);
        Object firstTag = binding.firstOption.you.getTag();
        Object secondTag = binding.secondOption.you.getTag();
        if (firstTag != null && secondTag != null) {
            boolean isSame = session.getAssistant1Id() == (int) firstTag && session.getAssistant2Id() == (int) secondTag;
            binding.confirmButton.setEnabled(!isSame);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the id and session so a recreated dialog restores them instead of reading the
        // original arguments.
        super.onSaveInstanceState(outState);
        outState.putInt("teamId", teamId);
        outState.putSerializable("session", session);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over the creation arguments.
        if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt("teamId");
            session = (SupportSession) savedInstanceState.getSerializable("session");
        } else {
            Bundle arguments = getArguments();
            teamId = arguments.getInt("teamId");
            session = (SupportSession) arguments.getSerializable("session");
        }
        String sessionName = session.getName();
        String titleText = getString(R.string.assign_session_message, sessionName);
        SpannableStringBuilder sb = new SpannableStringBuilder(titleText);
        // Bolds the first occurrence of the session name in the formatted message.
        int bold = titleText.indexOf(sessionName);
        sb.setSpan(new StyleSpan(Typeface.BOLD), bold, bold + sessionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.titleText.setText(R.string.assign_technician_title);
        binding.subtitleText.setText(sb);
        binding.confirmButton.setText(R.string.assign_action);
        binding.confirmButton.setEnabled(false);
        String first = getString(R.string.technician_label);
        binding.firstOption.check.setText(first + "1");
        binding.secondOption.check.setText(first + "2");

        binding.chooseConfirmButton.setOnClickListener(this::onConfirmClick);

        binding.firstOption.getRoot().setOnClickListener(v -> onActionClick(v, ACTION_FIRST));
        binding.secondOption.getRoot().setOnClickListener(v -> onActionClick(v, ACTION_SECOND));

        // Any change to a slot's text re-evaluates the confirm button, including the setValueText
        // calls made below.
        binding.firstOption.you.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });

        binding.secondOption.you.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });

        binding.confirmButton.setOnClickListener(v -> {
            // Both tags are non-null here, because the button is enabled only when both exist.
            int assistant1Id = (int) binding.firstOption.you.getTag();
            int assistant2Id = (int) binding.secondOption.you.getTag();
            viewModel.addTechnicians(authProvider.get(), teamId, session.getId(), assistant1Id, assistant2Id);
        });
        // An empty assistant email is shown as the none label.
        String name1 = TextUtils.isEmpty(session.getAssistant1Email()) ? getString(R.string.none_label) : session.getAssistant1Email();
        setValueText(binding.firstOption.you, name1, session.getAssistant1Id());
        String name2 = TextUtils.isEmpty(session.getAssistant2Email()) ? getString(R.string.none_label) : session.getAssistant2Email();
        setValueText(binding.secondOption.you, name2, session.getAssistant2Id());

        viewModel.channelLiveData.observe(this, result -> {
            if (result == null) return;
            switch (result.status) {
                case LOADING:
                    setActionLoading(binding.firstOption, true);
                    setActionLoading(binding.secondOption, true);
                    break;
                case SUCCESS:
                    setActionLoading(binding.firstOption, false);
                    setActionLoading(binding.secondOption, false);
                    channel = result.data;
                    break;
                case ERROR:
                    setActionLoading(binding.firstOption, false);
                    setActionLoading(binding.secondOption, false);
                    if (callback != null) {
                        // Fetch errors with codes 41416 or 43404 are reported as 3, and any other
                        // fetch error as 1, with TAG naming the source dialog.
                        int code = 1;
                        if (result.code == 41416 || result.code == 43404) {
                            code = 3;
                        }
                        callback.onError(result.message, code, TAG);
                    }
                    break;
            }
        });

        viewModel.sessionActionLiveData.observe(this, result -> {
            if (result == null) return;
            switch (result.status) {
                case LOADING:
                    showActivityProgress(true);
                    break;

                case SUCCESS:
                    showActivityProgress(false);
                    if (callback != null) {
                        callback.onActionSuccess(result.data);
                    }
                    // The dialog closes only after the callback has received the result.
                    dismiss();
                    break;

                case ERROR:
                    showActivityProgress(false);
                    if (callback != null) {
                        // Uses the same mapping, but any other assign error is reported as 0.
                        int code = 0;
                        if (result.code == 41416 || result.code == 43404) {
                            code = 3;
                        }
                        callback.onError(result.message, code, TAG);
                    }
                    break;
            }
        });
        // The channel fetch starts only after both observers are in place.
        viewModel.fetchChannel(authProvider.get(), teamId, session.getChannelId());
    }
}
