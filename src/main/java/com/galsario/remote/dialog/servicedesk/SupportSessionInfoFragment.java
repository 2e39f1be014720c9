/*
 * Fills a read-only details screen for a support session from the SessionDataModel shared with the
 * parent fragment. Two observers feed it: sessionLiveData binds the session fields, status badge,
 * custom fields and source, and serverInfoLiveData binds the device rows. Both paths end in
 * bindServerInfo using the cached session and serverInfo fields, so whichever arrives second
 * completes the device rows. Empty values show as "--". The policy's showUserName flag, read once
 * when the view is created, decides whether technician labels include names.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.binding.DeviceDetailBinding;

import com.galsario.fulong.json.FulongSSServerInfoJson;
import com.galsario.remote.R;
import com.galsario.remote.adapters.RecyclerViewAdapters.CustomFieldAdapter;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.servicedesk.SessionDataModel;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.servicedesk.SupportSessionViewModelFactory;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.StringUtils;

import java.util.Locale;

public class SupportSessionInfoFragment extends Fragment {

    private DeviceDetailBinding binding;
    private SessionDataModel sessionViewModel;
    /**
     * Placeholder for every empty value on this screen.
     */
    private final String emptyValue="--";

    /**
     * Cached so that either observer can rebind the device rows with the latest copy of both.
     */
    private FulongSSServerInfoJson serverInfo;
    private SupportSession session;
    /**
     * Stays false unless the policy exists and sets showUserName to Boolean.TRUE.
     */
    private boolean showUserName;

    /**
     * A null session is ignored, which leaves the previous values on screen.
     */
    private void bindSession(SupportSession session) {
        if (session == null){
            return;
        }
        this.session=session;
        binding.valueSsName.setText(this.session.getName());
        binding.valueSsId.setText(this.session.getCode());
        binding.valueSsCustomerName.setText(valueOrDash(this.session.getCustomerName()));
        binding.valueSsCustomerIssue.setText(valueOrDash(this.session.getCustomerIssue()));
        binding.valueSsChannel.setText(valueOrDash(sessionViewModel.getChannelName()));
        binding.valueTech.setText(valueOrDash(formatUserLabel(this.session.getAssigneeEmail(), this.session.getAssigneeName())));
        binding.valueSsTech1.setText(valueOrDash(formatUserLabel(this.session.getAssistant1Email(), this.session.getAssistant1Name())));
        binding.valueSsTech2.setText(valueOrDash(formatUserLabel(this.session.getAssistant2Email(), this.session.getAssistant2Name())));

        // Both assistant rows are shown or hidden together, and only when both ids are 0. A
        // session with just assistant 1 therefore still shows assistant 2 as "--".
        if(session.getAssistant1Id()==0 && session.getAssistant2Id()==0){
            binding.ssTech1.setVisibility(View.GONE);
            binding.valueSsTech1.setVisibility(View.GONE);
            binding.ssTech2.setVisibility(View.GONE);
            binding.valueSsTech2.setVisibility(View.GONE);
        } else {
            binding.ssTech1.setVisibility(View.VISIBLE);
            binding.valueSsTech1.setVisibility(View.VISIBLE);
            binding.ssTech2.setVisibility(View.VISIBLE);
            binding.valueSsTech2.setVisibility(View.VISIBLE);
        }

        // view mode switch
        if (session.getCategory() == 40||session.getCategory() == 43){
            // These category branches only hide rows; nothing in this method makes them visible
            // again.
            binding.ssName.setVisibility(View.GONE);
            binding.valueSsName.setVisibility(View.GONE);
        }

        // Category 38 hides the customer name. Category 37 also hides the issue. Categories 40 and
        // 43 hide the session name instead.
        if (session.getCategory() == 38 ){
            binding.ssCustomerName.setVisibility(View.GONE);
            binding.valueSsCustomerName.setVisibility(View.GONE);
        }

        if (session.getCategory() == 37 ){
            binding.ssCustomerName.setVisibility(View.GONE);
            binding.valueSsCustomerName.setVisibility(View.GONE);
            binding.ssCustomerIssue.setVisibility(View.GONE);
            binding.valueSsCustomerIssue.setVisibility(View.GONE);
        }

        bindStatus(binding.ssStatusText, binding.valueSsStatus, session);
        // A null or empty list hides the custom field list. Otherwise a new adapter is attached on
        // every bind.
        if(session.getCustomFieldBeans() == null || session.getCustomFieldBeans().size()==0){
            binding.customField.setVisibility(View.GONE);
        }
        else{
            binding.customField.setVisibility(View.VISIBLE);
            CustomFieldAdapter adapter = new CustomFieldAdapter(session.getCustomFieldBeans());
            binding.customField.setAdapter(adapter);
        }
        // Only categories 37, 38, 40 and 43 map to a source string. For any other category,
        // valueSsSource keeps whatever text it already had.
        String source = "";
        switch (session.getCategory()){
            case 37:
                source = getString(R.string.ss_source_category_37);
                break;
            case 38:
                source = getString(R.string.ss_source_category_38);
                break;
            case 40:
                source = getString(R.string.ss_source_category_40);
                break;
            case 43:
                source = getString(R.string.ss_source_category_43);
                break;
        }

        if(!StringUtils.isEmpty(source))
            binding.valueSsSource.setText(source);
        // The closed state used by bindServerInfo comes from the session. If server info arrived
        // first, this call is where the device rows get filled.
        bindServerInfo(serverInfo, this.session);
    }

    /**
     * When the policy hides user names, only the email is returned. Otherwise the label is
     * "name(email)", or "(email)" when the name is empty and the email is not.
     */
    private String formatUserLabel(String email, String name) {
        if(!showUserName) return email;
        if (StringUtils.isEmpty(name)) {
            // When both name and email are empty, the email itself is returned, and valueOrDash
            // turns it into "--". A name "N" with email "E" gives "N(E)".
            if (StringUtils.isEmpty(email)) return email;
            // Locale.US keeps the format the same whatever the device locale is.
            return String.format(Locale.US, "(%s)", email);
        }
        return String.format(Locale.US, "%s(%s)", name, email);
    }

    private String valueOrDash(String value) {
        return StringUtils.isEmpty(value) ? emptyValue : value;
    }

    private void bindServerInfo(@Nullable FulongSSServerInfoJson serverInfo, @Nullable SupportSession session) {
        // A closed session blanks every device row even when server info exists. With no session
        // cached yet, the device is treated as not closed.
        final boolean serverExpired = (session == null) ? false : session.isClosed();
        if (serverExpired || serverInfo == null){
            binding.valueSsDeviceName.setText(emptyValue);
            binding.valueSsOs.setText(emptyValue);
            binding.valueSsIp.setText(emptyValue);
            binding.valueSsDeviceStatus.setText(emptyValue);
            binding.valueSsRemoteSession.setText(emptyValue);
            return;
        }

        binding.valueSsDeviceName.setText(valueOrDash(serverInfo.getName()));
        binding.valueSsOs.setText(valueOrDash(serverInfo.getOsVersion()));
        binding.valueSsIp.setText(valueOrDash(serverInfo.getPublicIp()));

        final String onlineSince = serverInfo.getOnlineSince();
        // Online time wins over offline time; with neither, the status shows "--".
        if (onlineSince != null) {
            final String s = DateFormatter.format(onlineSince);
            binding.valueSsDeviceStatus.setText(getString(R.string.ss_device_online_since, s));
        } else {
            final String offlineSince = serverInfo.getOfflineSince();
            if (offlineSince != null) {
                final String s = DateFormatter.format(offlineSince);
                binding.valueSsDeviceStatus.setText(getString(R.string.ss_device_offline_since, s));
            } else {
                binding.valueSsDeviceStatus.setText(valueOrDash(""));
            }
        }

        // If the last-sessions object or its remote entry is null, the remote session row is not
        // updated.
        if(serverInfo.getLastSessions() != null){
            if(serverInfo.getLastSessions().getRemote() != null){
                String lastSession=DateFormatter.format(serverInfo.getLastSessions().getRemote().getConnectedAt());
                binding.valueSsRemoteSession.setText(valueOrDash(lastSession));
            }
        }
    }




    /**
     * Returns without changes while detached. States 1 to 4 use one color for the text and for a
     * background at alpha 26 of 255, about 10%. State 5 uses separate text and background colors
     * at full opacity. Any other state hides the badge but keeps its space. getStateText is shown
     * whatever the state.
     */
    private void bindStatus(TextView statusText, TextView statusValue, SupportSession item) {
        Context context=getContext();
        if (context==null){
            return;
        }

        // Made visible first, since the default case may have hidden the badge on an earlier bind.
        statusText.setVisibility(View.VISIBLE);
        int state=item.getState();
        statusValue.setText(item.getStateText());

        // The badge background must be a GradientDrawable, and its color and alpha are changed on
        // that drawable directly.
        GradientDrawable bg = (GradientDrawable) statusText.getBackground();
        switch (state) {
            case 1: {
                statusText.setText(R.string.ss_status_1);
                statusText.setTextColor(context.getResources().getColor(R.color.ss_status_1));
                bg.setColor(context.getResources().getColor(R.color.ss_status_1));
                bg.setAlpha(26);
            }
            break;
            case 2: {
                statusText.setText(R.string.ss_status_2);
                statusText.setTextColor(context.getResources().getColor(R.color.ss_status_2));
                bg.setColor(context.getResources().getColor(R.color.ss_status_2));
                bg.setAlpha(26);
            }
            break;
            case 3: {
                statusText.setText(R.string.ss_status_3);
                statusText.setTextColor(context.getResources().getColor(R.color.ss_status_3));
                bg.setColor(context.getResources().getColor(R.color.ss_status_3));
                bg.setAlpha(26);
            }
            break;
            case 4: {
                statusText.setText(R.string.ss_status_4);
                statusText.setTextColor(context.getResources().getColor(R.color.ss_status_4));
                bg.setColor(context.getResources().getColor(R.color.ss_status_4));
                bg.setAlpha(26);
            }
            break;
            case 5: {
                statusText.setText(R.string.ss_status_5);
                statusText.setTextColor(context.getResources().getColor(R.color.ss_status_5_text));
                bg.setColor(context.getResources().getColor(R.color.ss_status_5_background));
                bg.setAlpha(255);
            }
            break;
            default:
                statusText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves nothing of its own. After recreation the fields are filled again by the observers
     * registered in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DeviceDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sessionViewModel = new ViewModelProvider(getParentFragment(), new SupportSessionViewModelFactory()).get(SessionDataModel.class);

        // The policy is read only here, so a later policy change does not relabel technicians
        // until the view is created again.
        PolicyHolder holder = PolicyManager.getInstance().getPolicyBean();
        if(holder != null && holder.getPolicy() != null){
            showUserName = Boolean.TRUE.equals(holder.getPolicy().showUserName);
        }
        final  String accountHolder=getString(R.string.ss_technician);
        // The labels become "- " + the technician string + "1" or "2".
        binding.ssTech1.setText("- "+accountHolder+"1");
        binding.ssTech2.setText("- "+accountHolder+"2");

        sessionViewModel.serverInfoLiveData.observe(getViewLifecycleOwner(), data -> {
            onServerInfoLoaded(data);
        });
        sessionViewModel.sessionLiveData.observe(getViewLifecycleOwner(), data -> {
            bindSession(data);
        });
    }

    /**
     * Null data keeps the previous server info and the rows already shown.
     */
    private void onServerInfoLoaded(@Nullable FulongSSServerInfoJson data) {
        if (data == null) {
            return;
        }

        serverInfo = data;
        bindServerInfo(data, session);
    }
}
