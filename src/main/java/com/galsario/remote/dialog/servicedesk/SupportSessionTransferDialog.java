/*
 * Moves a support session to another team and technician. The dialog shows a team row and a
 * technician row; tapping one enters a choose mode that fills a radio list, and the back button or
 * back key writes the checked item into that row and returns to idle. Each row keeps its chosen id
 * as its value view's tag, and text watchers on both values recompute whether confirm is enabled.
 * Picking a different team fetches that team's channel detail, which drives the technician row,
 * and confirm calls assignTechnician, dismissing on success.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.R;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.servicedesk.ChannelBean;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.Technician;
import com.galsario.remote.utils.NameMatcher;
import com.galsario.remote.widget.SimpleTextWatcher;

import app.ui.binding.RadioItemBinding;


import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class SupportSessionTransferDialog extends BaseSupportSessionDialog {
    public static final String TAG = "SupportSessionTransferDialog";

    /**
     * Which list the choose screen shows: none when idle, members in team mode, the channel
     * detail's technicians in channel mode.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_TEAM = 1;
    private static final int STATE_CHANNEL = 2;

    private int mode = STATE_IDLE;

    private int teamId;

    private SupportSession session;

    private int selfId;

    /**
     * Latest team list from channelListLiveData; null until the first success, and its first entry
     * is never offered.
     */
    private List<ChannelBean> members;

    /**
     * Row checked in the open list; reset to null whenever the list closes.
     */
    private RadioItemBinding selectedItem;

    /**
     * Last applied detail, used to ignore a repeated delivery with the same id.
     */
    private ChannelBean channelDetail;

    /**
     * Taken from the policy's showName flag; stays false when no policy or flag is present.
     */
    private boolean showEmailNames;

    /**
     * Shows a row, stores its id as the name view's tag and checks it only if the id equals
     * selectedId, recording it as selectedItem. Tapping its check unchecks the previous row, so at
     * most one stays checked; tapping the row forwards to the check. For selectedId 5 and rows 3,
     * 5 and 7, only row 5 starts checked.
     */
    private void bindOptionItem(RadioItemBinding bind, String name, int id, int selectedId) {
        bind.getRoot().setVisibility(View.VISIBLE);
        bind.name.setText(name);
        bind.name.setTag(id);

        if (selectedId == id) {
            bind.check.setChecked(true);
            selectedItem = bind;
        } else {
            bind.check.setChecked(false);
        }

        bind.check.setOnClickListener(v -> {
            if (selectedItem == bind) return;
            if (selectedItem != null) {
                selectedItem.check.setChecked(false);
            }
            bind.check.setChecked(true);
            selectedItem = bind;
        });

        bind.getRoot().setOnClickListener(v -> bind.check.performClick());

    }

    /**
     * Writes the checked row, if any, to the team row in team mode or the technician row
     * otherwise, then clears the selection and leaves choose mode. A team id differing from the
     * team row's current tag fetches that team's channel detail. Called with null from the back
     * key handler.
     */
    private void onConfirm(View view) {
        if (selectedItem != null) {
            String name = selectedItem.name.getText().toString();
            int id = (Integer) selectedItem.name.getTag();
            View view2 = (mode == STATE_TEAM) ? binding.llAction1.tvValue : binding.llAction2.tvValue;
            if (mode == STATE_TEAM && (int) binding.llAction1.tvValue.getTag() != id) {
                viewModel.fetchChannel(authProvider.get(), teamId, id);
            }

            setValueText((TextView) view2, name, id);
        }
        selectedItem = null;
        mode = STATE_IDLE;
        applyChooseMode(false);
    }

    private void requestInitialData() {
        int selectId = session.getChannelId();

        // Starts the scheduled team-list poll for the dialog's team, passing 30 in milliseconds,
        // then loads the detail of the session's current channel to fill the technician row.
        viewModel.schedulePollChannelList(authProvider.get(), teamId, 30, TimeUnit.MILLISECONDS);

        viewModel.fetchChannel(authProvider.get(), teamId, selectId);
    }

    public static SupportSessionTransferDialog newInstance(int teamId, int selfId, SupportSession session) {
        SupportSessionTransferDialog newsSession = new SupportSessionTransferDialog();
        Bundle args = new Bundle();
        args.putInt("teamId", teamId);
        args.putSerializable("session", session);
        args.putInt("selfId", selfId);
        newsSession.setArguments(args);
        return newsSession;
    }

    /**
     * Without showEmailNames only the email comes back. Otherwise name N and email E give N(E),
     * the current user gives N followed by the you label in brackets, and an empty name leaves
     * just the bracketed part, such as (E).
     */
    private String formatDisplayName(String email, String name, boolean isSelf) {
        if (!showEmailNames) {
            return email;
        }
        String emailOrYou = isSelf ? getString(R.string.youLabel) : email;
        if (TextUtils.isEmpty(name)) {
            return String.format("(%s)", emailOrYou);
        }
        return String.format("%s(%s)", name, emailOrYou);
    }

    /**
     * A delivery with the stored id returns without touching the view; a first or different detail
     * replaces it.
     */
    private void applyChannelDetail(ChannelBean data) {

        if (channelDetail != null) {
            if (!Objects.equals(channelDetail.getId(), data.getId())) {
                channelDetail = data;
            } else {
                return;
            }
        } else {
            channelDetail = data;
        }

        // A detail with id 0 disables the technician row, so its list cannot be opened.
        if (channelDetail.getId() == 0) {
            binding.llAction2.getRoot().setEnabled(false);
        } else {
            binding.llAction2.getRoot().setEnabled(true);
        }

        boolean isSelfSetup = false;

        Technician self = null;

        // Only active technicians count. The current user is found by matching email against
        // userId, and the first active technician who is the session's assignee, when it has one,
        // is written to the technician row and ends the loop; the you label applies only if that
        // same technician matched.
        for (Technician t : channelDetail.getTechnicians()) {
            if (!t.isActive()) continue;
            if (NameMatcher.matches(t.email, userId)) {
                self = t;
            }
            if (session.isAssignee(t.id) && session.hasAssignee()) {
                isSelfSetup = true;
                String emailOrYou = formatDisplayName(t.email, t.name, t == self);
                setValueText(binding.llAction2.tvValue, emailOrYou, t.id);
                break;
            }
        }

        // With no assignee found, the current user, if active here, becomes the default
        // technician.
        if (!isSelfSetup) {
            if (self != null) {
                setValueText(binding.llAction2.tvValue, formatDisplayName(self.email, self.name, true), self.id);
            }
        }
    }

    /**
     * Lists teams from members starting at index 1, and only when there are at least two. An entry
     * is skipped when its permission bitmap is non-zero and bit 3 is clear. Index 1 uses the fixed
     * first row and its divider; later entries are inflated into the dynamic layout, which also
     * reveals the list header. With four members, indices 1 to 3 are considered.
     */
    private void onTeamSelectorClick(View view) {
        applyChooseMode(true);
        mode = STATE_TEAM;

        binding.tvListName.setText(R.string.teamListLabel);
        binding.tvListName.setVisibility(View.INVISIBLE);

        binding.tvPageTitle.setText(R.string.teamPageTitle);

        binding.firstItem.getRoot().setVisibility(View.GONE);
        binding.secondItem.getRoot().setVisibility(View.GONE);
        binding.firstItemLine.setVisibility(View.GONE);

        if (members != null && members.size() >= 2) {
            binding.layoutDynamicItem.removeAllViews();
            int selectedId = (Integer) binding.llAction1.tvValue.getTag();
            for (int index = 1; index < members.size(); index++) {
                ChannelBean member = members.get(index);
                if (member.getPermission().getBitmap() != 0 && !member.getPermission().isSet(3)) {
                    continue;
                }
                RadioItemBinding itemBind;
                if (index == 1) {
                    itemBind = binding.firstItem;
                    binding.firstItemLine.setVisibility(View.VISIBLE);
                } else {
                    itemBind = RadioItemBinding.inflate(LayoutInflater.from(getContext()), binding.layoutDynamicItem, false);
                    binding.layoutDynamicItem.addView(itemBind.getRoot());
                    binding.tvListName.setVisibility(View.VISIBLE);
                }
                bindOptionItem(itemBind, member.getName(), member.getId(), selectedId);
            }
        }
    }

    /**
     * Offers a no-technician option with id 0 first, then each technician of the current detail.
     * The current user reuses the fixed second row, showing its you marker only when names are
     * hidden, since formatDisplayName then returns the bare email; others get inflated rows.
     */
    private void onChannelSelectorClick(View view) {
        applyChooseMode(true);
        mode = STATE_CHANNEL;

        binding.tvListName.setText(R.string.technicianLabel);
        binding.tvPageTitle.setText(R.string.technicianPageTitle);
        binding.layoutDynamicItem.removeAllViews();
        int selectedId = (Integer) binding.llAction2.tvValue.getTag();

        bindOptionItem(binding.firstItem, getString(R.string.noTechnicianLabel), 0, selectedId);

        if (channelDetail != null && channelDetail.getTechnicians() != null) {
            for (Technician t : channelDetail.getTechnicians()) {
                RadioItemBinding bind;
                boolean isSelf = NameMatcher.matches(t.email, userId);
                if (isSelf) {
                    bind = binding.secondItem;
                    if (!showEmailNames) {
                        bind.you.setVisibility(View.VISIBLE);
                    }
                } else {
                    bind = RadioItemBinding.inflate(LayoutInflater.from(getContext()), binding.layoutDynamicItem, false);
                    binding.layoutDynamicItem.addView(bind.getRoot());
                }
                String emailOrYou = formatDisplayName(t.email, t.name, isSelf);
                bindOptionItem(bind, emailOrYou, t.id, selectedId);
            }
        }
    }

    private void updateConfirmEnabled() {
        // Confirm starts disabled and stays so while either row lacks an id tag.
        binding.btConfirm.setEnabled(false);
        Object teamIdObj = binding.llAction1.tvValue.getTag();
        Object channelIdObj = binding.llAction2.tvValue.getTag();

        if (teamIdObj == null || channelIdObj == null) {
            return;
        }
        int newTeamId = (int) teamIdObj;
        int newChannelId = (int) channelIdObj;

        // Transferring to the current assignment is not allowed
        boolean consisted = session.isChannel(newTeamId) && session.isAssignee(newChannelId);
        binding.btConfirm.setEnabled(!consisted);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.dialogTheme);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys mirror the arguments, so a recreated dialog restores the same team, session
        // and self id.
        super.onSaveInstanceState(outState);
        outState.putInt("teamId", teamId);
        outState.putSerializable("session", session);
        outState.putInt("selfId", selfId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt("teamId");
            session = (SupportSession) savedInstanceState.getSerializable("session");
            selfId = savedInstanceState.getInt("selfId");
        } else {
            // A fresh instance needs the arguments set by newInstance.
            Bundle args = getArguments();
            teamId = args.getInt("teamId");
            session = (SupportSession) args.getSerializable("session");
            selfId = args.getInt("selfId");
        }

        PolicyHolder holder = PolicyManager.getInstance().getPolicyBean();
        if (holder != null && holder.getPolicy() != null) {
            Boolean shouldShowNames = holder.getPolicy().showName;
            showEmailNames = Boolean.TRUE.equals(shouldShowNames);
        }

        // Bolds the first occurrence of the client name in the formatted message; a name of length
        // 4 starting at index 9 is bolded from 9 to 13.
        String clientName = session.getName();
        String template = getString(R.string.transferMessageFormat, clientName);
        int indexStart = template.indexOf(clientName);
        int indexEnd = indexStart + clientName.length();
        SpannableStringBuilder highlightText = new SpannableStringBuilder(template);
        highlightText.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvTitle.setText(R.string.transferTitle);
        binding.tvSubTitle.setText(highlightText);


        binding.btConfirm.setText(R.string.confirmLabel);
        // The local teamId shadows the field: the selected team is passed along with this.teamId,
        // the dialog's own team.
        binding.btConfirm.setOnClickListener(v -> {
            int teamId = (int) binding.llAction1.tvValue.getTag();
            int channelId = (int) binding.llAction2.tvValue.getTag();
            viewModel.assignTechnician(authProvider.get(), this.teamId, session.getId(), teamId, channelId);
        });
        // The back button applies the current choice and leaves choose mode instead of closing the
        // dialog.
        binding.ibBack.setOnClickListener(v -> onConfirm(v));

        binding.llAction1.tvLabel.setText(R.string.teamLabel);
        binding.llAction2.tvLabel.setText(R.string.technicianLabel);

        // Both watchers are attached before the initial values are set, so any change to either
        // value recomputes the confirm state.
        binding.llAction1.tvValue.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });

        binding.llAction2.tvValue.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmEnabled();
            }
        });

        binding.llAction1.getRoot().setOnClickListener(v -> onTeamSelectorClick(v));
        binding.llAction2.getRoot().setOnClickListener(v -> onChannelSelectorClick(v));

        setValueText(binding.llAction1.tvValue, session.getChannelName(), session.getChannelId());
        // An empty assignee name shows the no-technician label, paired with the session's assignee
        // id.
        String channelName = TextUtils.isEmpty(session.getAssigneeName()) ? getString(R.string.noTechnicianLabel) : session.getAssigneeName();
        setValueText(binding.llAction2.tvValue, channelName, session.getAssigneeId());

        // Loading spins the team row, success stores members for the next time the team list
        // opens, and errors reach the callback with type 1 unless the code is one of the two
        // listed.
        viewModel.channelListLiveData.observe(this, resource -> {
            if (resource == null) return;
            switch (resource.status) {
                case LOADING: {
                    setActionLoading(binding.llAction1, true);
                    break;
                }
                case SUCCESS: {
                    setActionLoading(binding.llAction1, false);
                    members = resource.data;
                    break;
                }
                case ERROR: {
                    setActionLoading(binding.llAction1, false);
                    if (callback != null) {
                        final int type;
                        // These error codes are reported with type 3
                        switch (resource.code) {
                            case 41416:
                            case 43404: {
                                type = 3;
                                break;
                            }
                            default: {
                                type = 1;
                            }
                        }
                        callback.onError(resource.message, type, TAG);
                    }
                    break;
                }
            }
        });

        // Success refreshes the technician row through applyChannelDetail; errors are typed as for
        // the team list.
        viewModel.channelLiveData.observe(this, resource -> {
            if (resource == null) return;
            switch (resource.status) {
                case LOADING: {
                    setActionLoading(binding.llAction2, true);
                    break;
                }
                case SUCCESS: {
                    setActionLoading(binding.llAction2, false);
                    applyChannelDetail(resource.data);
                    break;
                }
                case ERROR: {
                    setActionLoading(binding.llAction2, false);
                    if (callback != null) {
                        final int type;
                        switch (resource.code) {
                            case 41416:
                            case 43404: {
                                type = 3;
                                break;
                            }
                            default: {
                                type = 1;
                            }
                        }
                        callback.onError(resource.message, type, TAG);
                    }
                    break;
                }
            }
        });

        // Here the default error type is 0, and success passes the data to the callback before
        // dismissing.
        viewModel.sessionActionLiveData.observe(this, resource -> {
            if (resource == null) return;
            switch (resource.status) {
                case LOADING: {
                    showActivityProgress(true);
                    break;
                }
                case ERROR: {
                    logger.trace(resource.message);
                    showActivityProgress(false);
                    if (callback != null) {
                        final int type;
                        switch (resource.code) {
                            case 41416:
                            case 43404: {
                                type = 3;
                                break;
                            }
                            default: {
                                type = 0;
                            }
                        }
                        callback.onError(resource.message, type, TAG);
                    }
                    break;
                }
                case SUCCESS: {
                    showActivityProgress(false);
                    if (callback != null) {
                        callback.onActionSuccess(resource.data);
                    }
                    dismiss();
                    break;
                }
            }
        });
        requestInitialData();

        // In choose mode the back key applies the selection and is consumed; when idle, returning
        // false leaves back handling to the dialog.
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && mode != STATE_IDLE) {
                    onConfirm(null);
                    return true;
                }
                return false;
            }
        });
    }

}
