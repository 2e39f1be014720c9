/*
 * Runs a dialog that assigns a support session to a technician from the session's channel. Team id
 * and session come from arguments or saved state, and the channel is fetched through the inherited
 * view model. When it loads, the session's active assignee is preselected, or otherwise the user's
 * own account. The user can open a chooser with an unassigned row and one radio row per
 * technician, and confirming copies the checked row into the technician selector. Assign is
 * enabled only when the chosen id is not the current assignee. The two LiveData streams toggle
 * loading state, report errors to the callback, and on success hand over the result and dismiss.
 */
package com.galsario.remote.dialog.servicedesk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding.RadioItemBinding;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.NameMatcher;
import com.galsario.remote.widget.SimpleTextWatcher;

import java.util.Iterator;

public class SupportSessionAssignDialog extends BaseSupportSessionDialog {
    public static final String TAG= "SupportSessionAssignDialog";

    /**
     * teamId and session are written in onSaveInstanceState. channelDetail and selectedItem are
     * not saved; they are rebuilt by the new fetch and the chooser.
     */
    private SupportSession session;
    private int teamId;
    private ChannelBean channelDetail;
    /**
     * The radio row currently checked in the chooser. It reaches the technician selector only when
     * the user confirms.
     */
    private RadioItemBinding selectedItem;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState .putInt("teamId", teamId);
        outState.putSerializable("session", session);
    }

    /**
     * Puts the values into arguments under the same keys that onSaveInstanceState uses, so
     * onViewCreated reads both sources the same way.
     */
    public static SupportSessionAssignDialog newInstance(int teamId, SupportSession session){
        SupportSessionAssignDialog dialog = new SupportSessionAssignDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("teamId", teamId);
        bundle.putSerializable("session", session);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state takes precedence over arguments whenever it exists.
        if (savedInstanceState != null) {
            this.teamId = savedInstanceState.getInt("teamId");
            this.session = (SupportSession) savedInstanceState.getSerializable("session");
        } else {
            Bundle args = getArguments();
            this.teamId = args.getInt("teamId");
            this.session = (SupportSession) args.getSerializable("session");
        }

        final String name =session.getName();
        final String title = getString(R.string.ss_assign_message, name);
        SpannableStringBuilder style=new SpannableStringBuilder(title);
        // Bolds the first occurrence of the session name in the title. For example, title "Assign
        // Alpha now" with name "Alpha" gives begin 7 and end 12.
        int begin = title.indexOf(name);
        int end = begin + name.length();
        style.setSpan(new StyleSpan(Typeface.BOLD), begin,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.titleText.setText(R.string.ss_assign_title);
        binding.messageText.setText(style);
        binding.assignButton.setText(R.string.ss_assign);
        // Stays disabled until updateAssignButton finds a technician id in the selector's tag.
        binding.assignButton.setEnabled(false);

        // INVISIBLE rather than GONE, so the unused selector still takes up its space in the
        // layout.
        binding.secondarySelector.getRoot().setVisibility(View.INVISIBLE);
        binding.technicianSelector.labelText.setText(R.string.ss_technician);
        binding.confirmButton.setOnClickListener(v->{
            onConfirmClicked(v);
        });
        //assign click
        binding.assignButton.setOnClickListener(v -> {
            // The channel id is part of the request, so clicks before the channel has loaded are
            // ignored.
            if (channelDetail == null) {
                return;
            }

            // Assign is enabled only while this tag is non-null, so the cast has a value. Choosing
            // the unassigned row sends 0.
            final int assigneeId = (int) (binding.technicianSelector.valueText.getTag());
            viewModel.assignTechnician(authProvider.get(), teamId, session.getId(), channelDetail.getId(), assigneeId);
        });
        //show channel list
        binding.technicianSelector.getRoot().setOnClickListener(v -> showChannelList(v));
        //update button
        binding.technicianSelector.valueText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to the displayed value, which is how both a confirmed
                // choice and the preselection after loading reach the button.
                updateAssignButton();
            }
        });

        //channel
        viewModel.channelLiveData.observe(this, event -> {
            if (event == null) {
                return;
            }

            switch (event.status) {

                case LOADING:
                    setActionLoading(binding.technicianSelector, true);
                    break;

                case SUCCESS:
                    setActionLoading(binding.technicianSelector, false);
                    // Stores the channel and preselects a technician.
                    onChannelDetailLoaded(event.data);
                    break;

                case ERROR:
                    setActionLoading(binding.technicianSelector, false);
                    if (this.callback != null) {
                        // Channel load errors map to type 3 for codes 41416 and 43404 and to 1
                        // otherwise. Assign errors below use 0 instead of 1 for other codes.
                        int type=0;
                        if(event.code == 41416||event.code == 43404){
                            type=3;
                        }
                        else{
                            type=1;
                        }
                        this.callback.onError(event.message, type, TAG);
                    }
                    break;
            }
        });


        viewModel.sessionActionLiveData.observe(this, event -> {
            if (event == null) {
                return;
            }

            switch (event.status) {

                case LOADING:
                    showActivityProgress(true);
                    break;

                // The callback receives the result before the dialog dismisses itself.
                case SUCCESS:
                    showActivityProgress(false);
                    if (this.callback != null) {
                        this.callback.onActionSuccess(event.data);
                    }
                    dismiss();
                    break;

                case ERROR:
                    showActivityProgress(false);
                    if (this.callback != null) {
                        int type=0;
                        if(event.code == 41416||event.code == 43404){
                            type=3;
                        }
                        else{
                            type=0;
                        }
                        this.callback.onError(event.message, type, TAG);
                    }
                    break;
            }
        });

        // Fetches the session's own channel, and the response arrives through channelLiveData
        // above. This fetch runs on every view creation, including after recreation.
        viewModel.fetchChannel(authProvider.get(), teamId, session.getChannelId());
    }

    /**
     * With no checked row, the selector keeps its value. selectedItem is cleared either way, so
     * the next chooser starts again from the selector's current tag.
     */
    private void onConfirmClicked(View view) {
        if (selectedItem != null) {
            String name = selectedItem.name.getText().toString();
            int tag = (int) selectedItem.name.getTag();
            setValueText(binding.technicianSelector.valueText, name, tag);
        }

        selectedItem = null;
        applyChooseMode(false);
    }

    private void updateAssignButton() {
        // Disabled first, so the early return for a missing tag leaves the button off.
        binding.assignButton.setEnabled(false);

        Object tag = binding.technicianSelector.valueText.getTag();
        if (tag == null) {
            return;
        }

        // Reselecting the current assignee is blocked. If session.isAssignee(17) is true, choosing
        // 17 keeps the button disabled.
        boolean isTechnicianIncharge = session.isAssignee((int) tag);

        binding.assignButton.setEnabled(!isTechnicianIncharge);
    }

    private void showChannelList(@NonNull View view) {
        // Rebuilds the chooser on every open. Member rows are removed and inflated again, and the
        // self row stays hidden unless the user's own email is among the technicians.
        applyChooseMode(true);

        binding.memberListLabel.setText(R.string.ss_technician);
        binding.memberListLabel.setVisibility(View.INVISIBLE);
        binding.chooseTitle.setText(R.string.ss_choose_technician);
        binding.selfItem.getRoot().setVisibility(View.GONE);
        binding.memberContainer.removeAllViews();

        // A missing tag counts as 0, the unassigned row's id, so with nothing chosen the
        // unassigned row starts checked.
        int accountId = (binding.technicianSelector.valueText.getTag() == null) ? 0 : (int) (binding.technicianSelector.valueText.getTag());

        // The unassigned row always exists, even when no channel has loaded.
        bindChannelOption(binding.unassignedItem, getString(R.string.ss_unassigned), 0, accountId);

        // If no members are loaded, only the unassigned row has been set up.
        if (channelDetail == null || channelDetail.getTechnicians() == null) {
            return;
        }

        for (Iterator<Technician> membershipIterator = channelDetail.getTechnicians().iterator(); membershipIterator.hasNext(); ) {
            final Technician membership = membershipIterator.next();

            RadioItemBinding item;

            // A technician matching userId reuses the fixed self row with its "you" marker. The
            // member label becomes visible only when at least one other technician gets a row.
            if (NameMatcher.matches(membership.email, userId)) {
                item = binding.selfItem;
                item.you.setVisibility(View.VISIBLE);
            } else {
                item = RadioItemBinding.inflate(LayoutInflater.from(getContext()), binding.memberContainer, false);
                binding.memberContainer.addView(item.getRoot());
                binding.memberListLabel.setVisibility(View.VISIBLE);
            }

            bindChannelOption(item, membership.email, membership.id, accountId);
        }
    }

    /**
     * Shows the row, stores the id as the name's tag, and checks the row when the id equals
     * selectedId. Clicks keep a single row checked: the previous selectedItem is unchecked and
     * this row takes its place. Tapping the row body forwards the click to the radio.
     */
    private void bindChannelOption(RadioItemBinding item, String name, int id, int selectedId) {
        item.getRoot().setVisibility(View.VISIBLE);

        item.name.setText(name);
        item.name.setTag(id);

        // A matching row also becomes selectedItem, so confirming without touching anything keeps
        // the current choice.
        if (selectedId == id) {
            item.check.setChecked(true);
            selectedItem = item;
        } else {
            item.check.setChecked(false);
        }
        item.check.setOnClickListener(v -> {
                if (selectedItem != item) {
                    if (selectedItem != null) {
                        selectedItem.check.setChecked(false);
                    }

                    item.check.setChecked(true);
                    selectedItem = item;
                }
        });

        item.getRoot().setOnClickListener(v2 -> {
            item.check.performClick();
        });
    }

    /**
     * Skips inactive technicians. The first active one who is the session's assignee is shown by
     * email and id, and the method stops there. Otherwise userId is shown with the id of the last
     * active technician matching userId, or 0. For example, members [inactive assignee, active
     * user with id 5, another active] give userId with id 5.
     */
    private void onChannelDetailLoaded(@Nullable ChannelBean bean) {
        // Leaves channelDetail and the selector as they were, so assign stays as it was too.
        if (bean == null) {
            logger.warn("SSAssignDialog, null channelDetail");
            return;
        }

        channelDetail = bean;

        int availableAccountId = 0;
        // With no technician list, the user's own name is shown with id 0.
        if (bean.getTechnicians() == null) {
            setValueText(binding.technicianSelector.valueText, userId, availableAccountId);
            return;
        }
        for (Iterator<Technician> membershipIterator = bean.getTechnicians().iterator(); membershipIterator.hasNext(); ) {
            final Technician membership = membershipIterator.next();
            if (!membership.isActive()) {
                continue;
            }

            // Assignee matching is only tried when the session has an assignee at all.
            if (session.hasAssignee() && session.isAssignee(membership.id)) {
                // the current assignee is preselected
                setValueText(binding.technicianSelector.valueText, membership.email, membership.id);
                return;
            } else if (NameMatcher.matches(membership.email, userId)) {
                availableAccountId = membership.id;
            }
        }

        setValueText(binding.technicianSelector.valueText, userId, availableAccountId);
    }
}
