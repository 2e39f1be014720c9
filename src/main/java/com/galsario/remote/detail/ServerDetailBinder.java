/*
 * Fills a remote-computer detail screen from a server record, an account, a list item and a detail
 * payload, and keeps row visibility in step with a DetailConfig. A Builder checks the required
 * inputs, and bind() then registers a policy listener and writes the fixed header fields.
 * applyActions() turns the payload's action entries into read-only flags on the policy, calls
 * apply() on it, and then writes the payload values into the views. The listener maps each policy
 * value onto groups of title and value views, and the nested SessionSummary builds the history and
 * status texts. wrapIpAddresses() reads the LAN address string saved during that binding, so it
 * only has output after applyActions() has bound a payload.
 */
package com.galsario.remote.detail;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.fulong.json.FulongServerDetailJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.R;
import com.galsario.remote.bean.ServerInfo;
import com.galsario.remote.serverlist.ServerItem;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import app.ui.binding.ComputerDetailBinding;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works on one ComputerDetailBinding; each instance holds its inputs in final fields apart from
 * the saved LAN address string.
 */
public class ServerDetailBinder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Detail");
    /**
     * Receives a DetailConfig in onPolicyChanged and writes visibility to the views through
     * DetailConfig.applyValue, one policy value per row group. It is added to the policy in
     * bind().
     */
    private final DetailConfig.PolicyListener policyListener = new DetailConfig.PolicyListener() {

        @UiThread
        @Override
        public void onPolicyChanged(DetailConfig policy) {
            logger.trace("");

            // One variable is reused for each group, so the title and value views of a row always
            // get the same value.
            int i;
            i = policy.getOsVersionVisibility();
            DetailConfig.applyValue(binding.titleOsVersion, i);
            DetailConfig.applyValue(binding.valueOsVersion, i);

            i = policy.getAccountVisibility();
            DetailConfig.applyValue(binding.titleAccount, i);
            DetailConfig.applyValue(binding.valueAccount, i);

            i = policy.getAddressVisibility();
            DetailConfig.applyValue(binding.titleIp, i);
            DetailConfig.applyValue(binding.valueIp, i);
            DetailConfig.applyValue(binding.titleLanIp, i);
            DetailConfig.applyValue(binding.valueLanIp, i);

            i = policy.getUserVisibility();
            // A blank path name replaces whatever the policy gave for the user row with
            // View.VISIBLE.
            if (StringUtils.isBlank(serverBean.getPathName(true))) {
                i = View.VISIBLE;
            }
            DetailConfig.applyValue(binding.titleUser, i);
            DetailConfig.applyValue(binding.valueUser, i);

            i = policy.getActivityVisibility();
            DetailConfig.applyValue(binding.titleActivity, i);
            DetailConfig.applyValue(binding.valueActivity, i);
            DetailConfig.applyValue(binding.titleHistory, i);
            DetailConfig.applyValue(binding.valueHistory, i);

            i = policy.getStatusVisibility();
            DetailConfig.applyValue(binding.titleStatus, i);
            DetailConfig.applyValue(binding.valueStatus, i);

            i = policy.getShowMoreVisibility();
            DetailConfig.applyValue(binding.lineOfShowMore, i);
            DetailConfig.applyValue(binding.showMore, i);

            i = policy.getGroupVisibility();
            DetailConfig.applyValue(binding.titleGroup, i);
            DetailConfig.applyValue(binding.valueGroup, i);

            DetailConfig.applyValue(binding.deleteAction, policy.getDeleteVisibility());
            DetailConfig.applyValue(binding.restartSrsAction, policy.getRestartVisibility());
            DetailConfig.applyValue(binding.normalRebootAction, policy.getRebootVisibility());
            DetailConfig.applyValue(binding.safeRebootAction, policy.getSafeRebootVisibility());
            DetailConfig.applyValue(binding.disconnectButton, policy.getDisconnectVisibility());
            DetailConfig.applyValue(binding.wakeupComputer, policy.getWakeupVisibility());
            DetailConfig.applyValue(binding.shortcutAction, policy.getShortcutVisibility());
            DetailConfig.applyValue(binding.vaultAction, policy.getVaultVisibility());

            i = policy.getNoteVisibility();
            // Only the values 16 and 17 show and enable the note; with 16 the hint is cleared,
            // with 17 it is set to NOTE_HINT, and every other value hides the field.
            if (17 != i && 16 != i) {
                binding.computerNote.setVisibility(View.GONE);
            } else {
                binding.computerNote.setVisibility(View.VISIBLE);
                binding.computerNote.setEnabled(true);
                if (16 == i) {
                    binding.computerNote.setHint("");
                } else {
                    binding.computerNote.setHint(R.string.NOTE_HINT);
                }
            }
            // The raw policy value, not the resulting visibility, is stored as the note view's
            // tag.
            binding.computerNote.setTag(i);

            i = policy.getRenameState();
            // A rename state of 0 hides the rename control, and any other value shows and enables
            // it; the raw value goes into the tag either way.
            if (i == 0) {
                binding.renameComputer.setVisibility(View.GONE);
            } else {
                binding.renameComputer.setVisibility(View.VISIBLE);
                binding.renameComputer.setEnabled(true);
            }
            binding.renameComputer.setTag(i);

            i = policy.getBasicInfoValue();
            DetailConfig.applyValue(binding.basicInfoLayout, i);
        }

    };

    private final ComputerDetailBinding binding;
    @NonNull
    private final DetailConfig policy;
    @NonNull
    private final ServerInfo serverBean;
    @NonNull
    private final AccountItem account;
    @NonNull
    private final ServerItem serverListItem;
    /**
     * This is the detail given to the builder; applyActions() ignores a payload equal to it, so
     * passing that same object back does nothing.
     */
    @Nullable
    private final FulongServerDetailJson serverDetail;
    /**
     * Holds the comma-separated LAN addresses from the last bound payload and is null until then;
     * bindServerDetail() writes it and wrapIpAddresses() reads it.
     */
    @Nullable
    private String privateIpAddr;


    static String formatTime(String time) {
        return convertToLocalTime(time);
    }

    /**
     * Turns seconds into zero-padded HH:MM:SS with no cap on hours: 3725 gives 01:02:05 and 90000
     * gives 25:00:00.
     */
    private static String formatDuration(long duration) {
        StringBuffer sb = new StringBuffer();
        long hours = duration / 3600;
        sb.append(((hours < 10) ? ("0" + hours) : ("" + hours)) + ":");
        duration = duration % 3600;
        long minutes = duration / 60;
        sb.append(((minutes < 10) ? ("0" + minutes) : ("" + minutes)) + ":");
        duration = duration % 60;
        long seconds = duration;
        sb.append(((seconds < 10) ? ("0" + seconds) : ("" + seconds)));
        return sb.toString();
    }

    /**
     * Convert server timestamp to Android system time(only date and time)
     */
    private static String convertToLocalTime(String sourceTime) {
        // A null time gives "" without parsing, and formatSession and buildSessionsOrStatus depend
        // on that.
        if (null == sourceTime) {
            return "";
        }

        // The input is read as "yyyy-MM-dd HH:mm:ss" in GMT and printed with the same pattern in
        // the device's default zone, so only the zone shift changes the text.
        DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sourceFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));

        DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        localFormat.setTimeZone(TimeZone.getDefault());
        String localTime = "";

        // On a parse failure the warning is logged and "" is returned, which leaves empty brackets
        // in session headers.
        try {
            localTime = localFormat.format(sourceFormat.parse(sourceTime));
        } catch (ParseException e) {
            logger.warn("convertToCurrentTimezoneTime exception:\n", e);
        }
        return localTime;
    }

    /**
     * Builds OS text by server type: 2 and 4 use the product, 3 uses the product plus the build,
     * and 5 uses the product, architecture and build. Other types, or a blank product, fall back
     * to getOsVersion(). serverInfo must not be null; the caller checks it.
     */
    public static String getOsDescription(int serverType,
                                          FulongServerDetailJson.FulongServerInfo serverInfo) {
        StringBuilder strBuilder = new StringBuilder();
        switch (serverType) {
            case 2:
            case 4:
                if (!StringUtils.isBlank(serverInfo.getOsProduct())) {
                    strBuilder.append(serverInfo.getOsProduct());
                }
                break;
            case 3:
                if (!StringUtils.isBlank(serverInfo.getOsProduct())) {
                    strBuilder.append(serverInfo.getOsProduct());
                    if (!StringUtils.isBlank(serverInfo.getOsBuild())) {
                        strBuilder.append(" ");
                        strBuilder.append(serverInfo.getOsBuild());
                    }
                }
                break;
            case 5:
                if (StringUtils.isBlank(serverInfo.getOsProduct())) {
                    break;
                }
                strBuilder.append(serverInfo.getOsProduct());
                if (!StringUtils.isBlank(serverInfo.getArchitecture())) {
                    strBuilder.append(" ");
                    strBuilder.append(serverInfo.getArchitecture());
                }
                if (!StringUtils.isBlank(serverInfo.getOsBuild())) {
                    strBuilder.append(" ");
                    strBuilder.append(serverInfo.getOsBuild());
                    if (!StringUtils.isBlank(serverInfo.getOsBuildRev())) {
                        // The build revision is used only when the text already holds a ")". A "."
                        // goes in before the last ")", and then the revision goes in front of the
                        // same ")", found again after the shift: "P A (B)" with revision "R"
                        // becomes "P A (B.R)". Without a ")", the revision is dropped.
                        if (strBuilder.toString().contains(")")) {
                            strBuilder.insert(strBuilder.toString().lastIndexOf(")"), ".")
                                    .insert(strBuilder.toString().lastIndexOf(")"),
                                            serverInfo.getOsBuildRev());
                        }
                    }
                }
                break;
        }

        if (StringUtils.isBlank(strBuilder.toString())) {
            return serverInfo.getOsVersion();
        } else {
            return strBuilder.toString();
        }
    }

    /**
     * True when any of the chat, remote, file, cmpt, ssh or diagnosis lists is non-null and
     * non-empty; a null info or null sessions gives false.
     */
    public static boolean hasActiveSessions(@Nullable FulongServerDetailJson.FulongServerInfo info) {
        if (info == null) return false;
        FulongServerDetailJson.Sessions sessions = info.getSessions();
        return sessions != null && (
                (sessions.getChat() != null && !sessions.getChat().isEmpty())
                        || (sessions.getRemote() != null && !sessions.getRemote().isEmpty())
                        || (sessions.getFile() != null && !sessions.getFile().isEmpty())
                        || (sessions.getCmpt() != null && !sessions.getCmpt().isEmpty())
                        || (sessions.getSsh() != null && !sessions.getSsh().isEmpty())
                        || (sessions.getDiagnosis() != null && !sessions.getDiagnosis().isEmpty()));
    }

    /**
     * Writes the payload into the detail views. Most values go through setTextIfPresent, so a
     * blank value keeps whatever text the view already showed.
     */
    private void bindServerDetail(
            @NonNull Context context,
            @NonNull DetailConfig policy,
            @NonNull FulongServerDetailJson json
    ) {
        String tmpVal = null;
        {
            // A blank path name hides the user row here, while the policy listener forces it
            // visible, so what appears depends on which of the two runs last.
            if (StringUtils.isBlank(serverBean.getPathName(true))) {
                binding.titleUser.setVisibility(View.GONE);
                binding.valueUser.setVisibility(View.GONE);
            } else {
                binding.valueUser.setText(serverBean.getPathName(true));
            }
        }

        {
            FulongServerDetailJson.FulongServerInfo serverInfo = json.getInfo();
            if (serverInfo != null) {
                tmpVal = getOsDescription(serverBean.getServerType(), serverInfo);
                if (!StringUtils.isBlank(tmpVal)) {
                    binding.valueOsVersion.setText(tmpVal);
                    // Tooltips exist only from API 26, so older devices get just the text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        binding.valueOsVersion.setTooltipText(tmpVal);
                    }
                }
            }
        }

        // NO_IDLE_TEXT is the default; with an idle time of 65 seconds the text becomes the prefix
        // plus 00:01:05. The activity value is written only while the server is online, and
        // offline servers keep their earlier text.
        String msg = context.getString(R.string.NO_IDLE_TEXT);
        String prefix = context.getString(R.string.IDLE_PREFIX);

        if (serverBean.isOnline()) {
            Long idle;
            {
                if (json.getInfo() != null) {
                    idle = json.getInfo().getIdleTime();
                } else {
                    idle = null;
                }
                if (idle != null) {
                    msg = prefix + formatDuration(idle);
                }
                binding.valueActivity.setText(msg);
            }
        }

        {
            String ver = json.getInfo() != null ? json.getInfo().getVersion() : null;
            setTextIfPresent(binding.valueVersion, ver);
        }

        {
            String ip = json.getInfo() != null ? json.getInfo().getIpAddr() : null;
            setTextIfPresent(binding.valueIp, ip);
        }

        {
            // Saved in the field for wrapIpAddresses(). The parts are not trimmed, so "a, b"
            // splits into "a" and " b".
            privateIpAddr = json.getInfo() != null ? json.getInfo().getPrivateIpAddr() : null;
            if (!StringUtils.isBlank(privateIpAddr)) {
                String[] ipAddr = privateIpAddr.split(",");
                // With several addresses only the first is shown, followed by ", ...", and the row
                // becomes clickable. A string made only of commas splits to an empty array and
                // matches neither branch, so the view is left unchanged.
                if (ipAddr.length > 1) {
                    binding.valueLanIp.setClickable(true);
                    setTextIfPresent(binding.valueLanIp, ipAddr[0] + ", ...");
                } else if (ipAddr.length == 1) {
                    binding.valueLanIp.setClickable(false);
                    setTextIfPresent(binding.valueLanIp, privateIpAddr);
                }
            }
        }

        {
            // The summary accepts a null info and then writes no history or status text.
            SessionSummary sessionSummary = new SessionSummary(json.getInfo());
            // This reads the disconnect value after applyActions() has applied the policy, so the
            // session-based visibility set in the summary runs after the policy's setting.
            int disconnectPolicy = policy.getDisconnectVisibility();
            sessionSummary.bindSessionSummary(
                    context,
                    binding,
                    disconnectPolicy
            );
        }

        {
            tmpVal = json.getInfo() != null ? json.getInfo().getAdminNote() : null;
            setTextIfPresent(binding.computerNote, tmpVal);
        }

    }

    /**
     * Null or blank text leaves the view's current content in place instead of clearing it.
     */
    public static void setTextIfPresent(@NonNull TextView view, @Nullable String text) {
        if (!StringUtils.isBlank(text)) {
            view.setText(text);
        }
    }

    public void setCollapsed(boolean collapsed) {
        // Collapsing is stored as the negation of expanded, and apply() is called at once.
        policy.setExpanded(!collapsed).apply();
    }

    public ServerDetailBinder bind() {
        // Each call adds the listener once more; nothing in this class removes it.
        policy.addListener(this.policyListener);

        {
            String tmpVal = serverListItem.getLabel();
            // Only a null label falls back to NO_GROUP; an empty label is not null, so it reaches
            // setTextIfPresent, which skips it.
            if (tmpVal == null) {
                tmpVal = binding.valueGroup.getResources().getString(R.string.NO_GROUP);
            }
            setTextIfPresent(binding.valueGroup, tmpVal);
        }

        setTextIfPresent(binding.valueDeviceName, serverBean.getHostName());
        setTextIfPresent(binding.valueAccount, account.accountId);
        setTextIfPresent(binding.computerName, serverBean.getName());

        ResourceIconProvider.IconResolver iconResolver = ResourceIconProvider.IconResolver.forServer(serverBean);
        // The icon is resolved from the server record and the list item's icon path, without
        // rounding, and set as a resource id.
        int resId = iconResolver.withSize(2)
                .withPath(serverListItem.getIconPath())
                .withRounded(false)
                .build()
                .resolve();
        binding.iconComputer.setImageResource(resId);

        return this;
    }

    @UiThread
    public ServerDetailBinder applyActions(@Nullable FulongServerDetailJson data) {
        // Returns with no change when the payload equals the builder-supplied detail, or when it
        // is null; neither case touches the policy or the views.
        if (ObjectUtils.isEqual(this.serverDetail, data)) {
            return this;
        }

        if (data == null) {
            return this;
        }

        FulongServerDetailJson.FulongServerAction.ActionRebootModeEnum optionMode;
        boolean isReadOnly;

        // The three reboot modes start read-only and become editable only if the reboot action
        // lists an option with that mode.
        boolean isRestartSrsReadOnly = true;
        boolean isRebootReadOnly = true;
        boolean isSafeRebootReadOnly = true;
        if (data.getActions() != null) {
            FulongServerDetailJson.FulongServerAction rebootData = data.getActions().getReboot();
            if (rebootData != null && data.getActions().getReboot().getOptions() != null) {
                for (FulongServerDetailJson.FulongServerAction.ActionOptions item : data.getActions().getReboot().getOptions()) {
                    optionMode = FulongServerDetailJson.FulongServerAction.ActionRebootModeEnum.parse(item.getMode());
                    // Unknown modes parse to null and are skipped; the check must come before the
                    // switch, because switching on a null enum throws NullPointerException.
                    if (optionMode == null) {
                        continue;
                    }
                    // The read-only flag comes from the whole reboot action, not the option, so
                    // every listed mode gets the same value.
                    isReadOnly = data.getActions().getReboot().isReadOnly();
                    switch (FulongServerDetailJson.FulongServerAction.ActionRebootModeEnum.parse(item.getMode())) {
                        case REMOTE_RESTART:
                            isRestartSrsReadOnly = isReadOnly;
                            break;
                        case REMOTE_REBOOT:
                            isRebootReadOnly = isReadOnly;
                            break;
                        case REMOTE_RESTART_SAFE:
                            isSafeRebootReadOnly = isReadOnly;
                            break;
                    }
                }
            }

            logger.trace("data:{}, wake:{}", data.getActions(), data.getActions().getWakeup());
            // Each action that is missing from the payload is marked read-only, as is each one
            // that reports read-only.
            policy
                    .setDeleteReadOnly(data.getActions().getDelete() == null || data.getActions().getDelete().isReadOnly())
                    .setRestartReadOnly(isRestartSrsReadOnly)
                    .setRebootReadOnly(isRebootReadOnly)
                    .setSafeRebootReadOnly(isSafeRebootReadOnly)
                    .setDisconnectReadOnly(data.getActions().getDisconnect() == null || data.getActions().getDisconnect().isReadOnly())
                    .setWakeupReadOnly(data.getActions().getWakeup() == null || data.getActions().getWakeup().isReadOnly())
                    .setRenameReadOnly(data.getActions().getRename() == null || data.getActions().getRename().isReadOnly())
                    .setNoteReadOnly(data.getActions().getNote() == null || data.getActions().getNote().isReadOnly());
        }

        // Encrypted and online state are refreshed from the server record before apply(), and the
        // payload is bound after it, so bindServerDetail reads the applied policy.
        policy
                .setEncrypted(serverBean.isEncrypted())
                .setOnline(serverBean.isOnline())
                .apply();
        bindServerDetail(binding.getRoot().getContext(), policy, data);

        return this;
    }

    /**
     * Lays out every LAN address after the first, which the value row already shows, into the
     * detail view. It puts two per line when the pair fits the row's width at 14sp and one per
     * line otherwise. Example with a wide row and a, b, c, d: "b, c" fits, then d is left alone,
     * giving "b, c,\nd".
     */
    public void wrapIpAddresses() {
        if (!StringUtils.isBlank(privateIpAddr)) {
            String[] ipAddr = privateIpAddr.split(",");
            StringBuilder convertIpAddr = new StringBuilder();
            int idx = 1;
            Paint paint = new Paint();
            paint.setTextSize(ViewUtils.spToPx(binding.getRoot().getContext(), 14));
            // The width is 0 until the view is laid out; then no text fits, and each address gets
            // its own line.
            int ViewWidth = binding.valueLanIp.getWidth();
            while (idx < ipAddr.length) {
                if ((ViewWidth > paint.measureText(ipAddr[idx])) && (idx + 1 < ipAddr.length)
                        && (ViewWidth > paint.measureText(ipAddr[idx] + ", " + ipAddr[idx + 1]))) {
                    convertIpAddr.append(ipAddr[idx])
                            .append(", ")
                            .append(ipAddr[idx + 1]);
                    idx += 2;
                } else {
                    convertIpAddr.append(ipAddr[idx]);
                    idx += 1;
                }

                // The separator is written only between entries, so the last line has no trailing
                // comma.
                if (idx < ipAddr.length) {
                    convertIpAddr.append(",\n");
                }
            }
            // With a single address the loop never runs, and the detail view is shown with empty
            // text.
            binding.valueLanIpDetail.setVisibility(View.VISIBLE);
            binding.valueLanIpDetail.setText(convertIpAddr.toString());
        }
    }

    private ServerDetailBinder(Builder builder) {
        this.binding = builder.binding;
        this.policy = builder.policy;
        this.serverListItem = builder.serverListItem;
        this.serverBean = builder.serverBean;
        this.account = builder.account;
        this.serverDetail = builder.serverDetail;
        // The binding, policy, server record and list item are checked here after copying; a null
        // in any of them fails the build. Account and serverDetail are not checked.
        if (this.binding == null) {
            throw new IllegalArgumentException("IllegalArgument, FragmentMainRemoteDetailBinding should not be null");
        }
        if (this.policy == null) {
            throw new IllegalArgumentException("IllegalArgument, DetailViewPolicy should not be null");
        }
        if (this.serverBean == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerBean should not be null");
        }
        if (this.serverListItem == null) {
            throw new IllegalArgumentException("IllegalArgument, ServerListItem should not be null");
        }
        // Sets encrypted and online on the policy without calling apply().
        this.policy.setEncrypted(this.serverBean.isEncrypted())
                .setOnline(this.serverBean.isOnline());
    }

    /**
     * Gathers the inputs in any order; the checks happen only when build() runs the constructor.
     */
    public static class Builder {

        private ComputerDetailBinding binding;
        private DetailConfig policy;
        private ServerInfo serverBean;
        private AccountItem account;
        private ServerItem serverListItem;
        private FulongServerDetailJson serverDetail;

        public Builder setAccount(AccountItem account) {
            this.account = account;
            return this;
        }

        public Builder setBinding(ComputerDetailBinding binding) {
            this.binding = binding;
            return this;
        }

        public ServerDetailBinder build() {
            return new ServerDetailBinder(this);
        }

        public Builder setServerListItem(ServerItem serverListItem) {
            this.serverListItem = serverListItem;
            return this;
        }

        public Builder setServerDetail(FulongServerDetailJson serverDetail) {
            this.serverDetail = serverDetail;
            return this;
        }

        public Builder setPolicy(DetailConfig policy) {
            this.policy = policy;
            return this;
        }

        public Builder setServerBean(ServerInfo serverBean) {
            this.serverBean = serverBean;
            return this;
        }

    }

    /**
     * Builds the history and current-session texts from one server info, which may be null.
     */
    private static class SessionSummary {

        @Nullable
        private final FulongServerDetailJson.FulongServerInfo info;

        SessionSummary(@Nullable FulongServerDetailJson.FulongServerInfo info) {
            this.info = info;
        }

        /**
         * History and status are written only when their text is non-blank. Only a disconnect
         * value of 17 switches the button by session state: it is shown when hasActiveSessions is
         * true and hidden otherwise.
         */
        private void bindSessionSummary(
                @NonNull Context context,
                ComputerDetailBinding binding,
                int DisconnectPolicy) {
            String val;
            val = buildLastSessionText(context, info);
            if (!StringUtils.isBlank(val)) {
                binding.valueHistory.setText(val);
            }
            val = buildSessionsOrStatus(context, info);
            if (!StringUtils.isBlank(val)) {
                binding.valueStatus.setText(val);
            }

            if (DisconnectPolicy == 17) {
                binding.disconnectButton.setVisibility(hasActiveSessions(info) ? View.VISIBLE : View.GONE);
            }
        }

        private String buildLastSessionText(
                @NonNull Context context,
                @NonNull FulongServerDetailJson.FulongServerInfo info) {
            // A null info returns null even though the parameter is marked non-null; the summary
            // passes a null info when the payload has none.
            if (info == null) {
                return null;
            }
            String session;
            String duration;
            FulongServerDetailJson.FulongServerSessions lastSessions = info.getLastSessions();
            String lastSessionAt = info.getLastSessionAt();
            // When the last-sessions object is present, its blocks are joined in a fixed order:
            // remote, chat, file, cmpt, ssh, diagnosis, then system tool. If that object has no
            // sessions the result is null, and there is no fallback to lastSessionAt.
            if (lastSessions != null) {
                StringBuilder fullMsg = new StringBuilder();
                String lastSessionDuration = context.getString(R.string.LAST_SESSION_DURATION);

                session = context.getString(R.string.REMOTE_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getRemote(), session, duration));

                session = context.getString(R.string.CHAT_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getChat(), session, duration));

                session = context.getString(R.string.FILE_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getFile(), session, duration));

                session = context.getString(R.string.CMPT_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getCmpt(), session, duration));

                session = context.getString(R.string.SSH_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getSsh(), session, duration));

                session = context.getString(R.string.DIAGNOSIS_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getDiagnosis(), session, duration));

                session = context.getString(R.string.SYSTEM_TOOL_SESSION);
                duration = lastSessionDuration;
                fullMsg.append(formatSession(lastSessions.getSystemTool(), session, duration));

                // Each block ends with "\n\n". Removing one character leaves the text ending in a
                // single newline.
                if (fullMsg.length() > 0) {
                    fullMsg.delete(fullMsg.length() - 1, fullMsg.length());
                }
                String msg = fullMsg.toString();
                if (!StringUtils.isBlank(msg)) {
                    return msg;
                }
            } else if (lastSessionAt != null) {
                return DateFormatter.format(lastSessionAt);
            }
            return null;
        }

        /**
         * Lists the current sessions, oldest first, or else an online-since or last-activity line.
         * It can return "" when there are no sessions and the time is missing or fails to parse.
         */
        private String buildSessionsOrStatus(
                @NonNull Context context,
                @Nullable FulongServerDetailJson.FulongServerInfo info) {
            if (info == null) {
                return null;
            }
            FulongServerDetailJson.Sessions sessionList = info.getSessions();
            StringBuilder fullMsg = new StringBuilder();
            List<Map.Entry<String, String>> sessionMap = new ArrayList<>();

            collectSessions(sessionList != null ? sessionList.getRemote() : null, context.getString(R.string.REMOTE_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getFile() : null, context.getString(R.string.FILE_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getChat() : null, context.getString(R.string.CHAT_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getCmpt() : null, context.getString(R.string.CMPT_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getSsh() : null, context.getString(R.string.SSH_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getDiagnosis() : null, context.getString(R.string.DIAGNOSIS_SESSION), sessionMap);
            collectSessions(sessionList != null ? sessionList.getSystemTool() : null, context.getString(R.string.SYSTEM_TOOL_SESSION), sessionMap);

            // Sorts by the raw connectedAt string, with nulls first. In the fixed-width pattern
            // formatTime parses, string order matches time order, and the stable sort keeps the
            // collection order for equal times.
            Collections.sort(sessionMap, (entry1, entry2) -> {
                String ts1 = entry1.getValue();
                String ts2 = entry2.getValue();
                return ts1 == null ? (ts2 == null ? 0 : -1) : (ts2 == null ? 1 : ts1.compareTo(ts2));
            });

            for (Map.Entry<String, String> e : sessionMap) {
                fullMsg.append(e.getKey());
            }

            // Removing two characters drops the final block's "\n\n", so no blank line is left at
            // the end.
            if (fullMsg.length() > 0) {
                fullMsg.delete(fullMsg.length() - 2, fullMsg.length());
            }
            String msg = fullMsg.toString();
            if (StringUtils.isBlank(msg)) {
                boolean isOnline = info.isOnline();
                // An online server shows its online-since time and an offline one its last
                // activity, each converted to local time.
                String durationTime = formatTime(isOnline ? info.getOnlineSince() : info.getLastActivityAt());
                if (!StringUtils.isBlank(durationTime)) {
                    if (isOnline) {
                        msg = context.getString(R.string.ONLINE_SINCE_LABEL) + " " + durationTime;
                    } else {
                        msg = context.getString(R.string.LAST_ACTIVITY_LABEL) + " " + durationTime;
                    }
                }
            }
            return msg;
        }

        /**
         * Writes one block: "title (local time)", then a duration line when a duration title and a
         * duration are given, then connectedBy, then a blank line. A null session gives "".
         */
        private String formatSession(
                @Nullable FulongServerDetailJson.FulongServerSession session,
                @NonNull String sessionTitle,
                @Nullable String sessionDurationTitle
        ) {
            // An unparseable connectedAt gives "title ()", and a null connectedBy is appended as
            // the text null.
            StringBuilder sessionInfo = new StringBuilder();
            if (session != null) {
                String connectedAt = session.getConnectedAt();
                String connectedBy = session.getConnectedBy();
                Long duration = session.getDuration();

                sessionInfo.append(sessionTitle);
                sessionInfo.append(" (");
                sessionInfo.append(formatTime(connectedAt));
                sessionInfo.append(")");
                sessionInfo.append("\n");
                if (sessionDurationTitle != null && duration != null) {
                    sessionInfo.append(sessionDurationTitle);
                    sessionInfo.append(" ");
                    sessionInfo.append(formatDuration(duration));
                    sessionInfo.append("\n");
                }
                sessionInfo.append(connectedBy);
                sessionInfo.append("\n\n");
            }
            return sessionInfo.toString();
        }

        /**
         * Adds one entry per session: the key is the display block and the value is the raw
         * connectedAt, which is kept for sorting. A null or empty list adds nothing.
         */
        private void collectSessions(List<FulongServerDetailJson.FulongServerSession> sessionList, String type, @NonNull List<Map.Entry<String, String>> sessionMap) {
            if (sessionList == null || sessionList.size() == 0) {
                return;
            }
            for (FulongServerDetailJson.FulongServerSession session : sessionList) {
                String connectedAt = session.getConnectedAt();
                String connectedBy = session.getConnectedBy();
                StringBuilder sessionInfo = new StringBuilder(type).append(" (")
                        .append(formatTime(connectedAt))
                        .append(")\n")
                        .append(connectedBy)
                        .append("\n\n");
                sessionMap.add(new AbstractMap.SimpleEntry<String, String>(sessionInfo.toString(), connectedAt));
            }
        }
    }
}
