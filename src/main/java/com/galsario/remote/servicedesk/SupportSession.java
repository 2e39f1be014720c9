/*
 * Client model of one support session, filled from a FulongSupportSessionJson by fromJson or
 * refreshed in place by updateFrom, both through populate. populate copies the fields, normalises
 * the server OS through OsType, wraps the permission value in AcquiredPermission and derives state
 * from status, serverId and assigneeId with computeState. The is* predicates, getStateText,
 * getStateIndex, getServerOs and the comparators all read that derived state. The chained setters
 * only assign fields, so after changing status, serverId or assigneeId a caller needs
 * recalculateState.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;

import com.galsario.fulong.OsType;
import com.galsario.fulong.json.FulongServiceDeskQuestionNaireJson;
import com.galsario.fulong.json.FulongSupportSessionJson;
import com.galsario.http.utils.StringUtils;
import com.galsario.remote.session.channel.ChannelOsKinds;
import com.galsario.remote.utils.DateFormatter;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SupportSession implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Source-only marker for fields, methods and parameters; it changes nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface SessionBeanTarget {

    }

    /**
     * Values produced by computeState; the numbers also fix the BY_STATE ordering, lowest first.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_IN_SESSION = 1;
    public static final int STATE_CLOSED = 2;
    public static final int STATE_EXPIRED = 3;
    public static final int STATE_ASSIGNED = 4;
    public static final int STATE_OPEN_UNASSIGNED = 5;
    public static final int STATE_DELETED = 6;
    public static final int STATE_POSTPONED = 7;

    /**
     * Matched case-insensitively: computeState lower-cases the incoming status with Locale.ROOT
     * first, so "OPEN" and "open" both hit STATUS_OPEN.
     */
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_CLOSED = "closed";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_DELETED = "deleted";
    public static final String STATUS_POSTPONED = "postponed";

    private String associatedAt;
    private int id;
    private String assigneeEmail;
    private String cardName;
    private String name;
    private int assistant1Id;
    private int category;
    /**
     * Kept as text and parsed only on demand by getScheduleTime.
     */
    private String unattendedUntil;
    private String code;
    private String offlineSince;
    private String createdBy;
    private String onlineSince;
    private int priority;
    private long unsolvedEvents;
    private String expiresAt;
    /**
     * Numeric OsType value; it stays stored for closed sessions but getServerOs hides it then.
     */
    private int serverOs;
    private String comment;
    private String kind;
    private int channelId;
    /**
     * Never sent by the server: assigned only by computeState, through populate or
     * recalculateState.
     */
    private int state;
    /**
     * Raw server status, stored as received; only the comparison in computeState ignores case.
     */
    private String status;
    private String channelName;
    private String serverName;
    private String sourceName;
    private int assistant1Mode;
    /**
     * Starts as an empty AcquiredPermission so the getter can be NonNull before populate runs.
     */
    private @NonNull AcquiredPermission acquiredPermission = new AcquiredPermission();
    /**
     * Compared as a plain string by isUpdatedSince.
     */
    private String updatedAt;
    private String assistant1Email;
    private int assistant2Mode;
    private String assignedAt;
    private int requestingPermissionId;
    private String statusSince;
    private int assistant2Id;
    private String assigneeName;
    private String customerIssue;
    private int serverId;
    private String createdAt;
    private String assistant2Email;
    private int assigneeId;
    private String supportPortalLink;
    private String customerName;
    private String connectedSince;
    private boolean osLogonNow;
    private String assistant2Name;
    private String assistant1Name;
    /**
     * Null until populate receives a non-empty questionnaire list or setCustomFieldBeans is
     * called.
     */
    private List<CustomFieldBean> customFieldBeans;

    /**
     * Uses String.compareTo, so ordering is case-sensitive and both names must be non-null.
     */
    public static final Comparator<SupportSession> BY_NAME = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession x, SupportSession y) {
            return x.name.compareTo(y.name);
        }
    };

    /**
     * Goes through getServerOs, so closed sessions compare as 65535 rather than by their stored OS
     * value.
     */
    public static final Comparator<SupportSession> BY_SERVER_OS = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession x, SupportSession y) {
            return x.getServerOs() - y.getServerOs();
        }
    };


    /**
     * Orders by the numeric constants, e.g. IN_SESSION (1) before CLOSED (2) before
     * OPEN_UNASSIGNED (5).
     */
    public static final Comparator<SupportSession> BY_STATE = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession x, SupportSession y) {
            return x.state - y.state;
        }
    };

    /**
     * Compares the formatted timestamp chosen by getStateText, so it is a string ordering of
     * whatever DateFormatter returns, not an ordering by state.
     */
    public static final Comparator<SupportSession> BY_STATUS_TEXT = new Comparator<SupportSession>() {
        @Override
        public int compare(SupportSession x, SupportSession y) {
            return x.getStateText().compareTo(y.getStateText());
        }
    };

    /**
     * Null input gives null rather than an empty session.
     */
    public static SupportSession fromJson(FulongSupportSessionJson json) {
        if (json == null) {
            return null;
        }
        SupportSession sessionBean = new SupportSession();
        populate(sessionBean, json);
        return sessionBean;
    }

    /**
     * Overwrites the bean field by field for both fromJson and updateFrom. channelName is never
     * assigned here, so a value set earlier survives updateFrom.
     */
    private static void populate(@NonNull SupportSession bean, FulongSupportSessionJson json) {
        bean.id = json.getId();
        bean.channelId = json.getChannelId();
        bean.kind = json.getKind();
        bean.category = json.getCategory();
        bean.code = json.getCode();
        bean.name = json.getName();
        bean.priority = json.getPriority();
        bean.expiresAt = json.getExpiresAt();
        bean.status = json.getStatus();
        bean.statusSince = json.getStatusSince();

        bean.assigneeId = json.getAssigneeId();
        bean.assigneeEmail = json.getAssigneeEmail();
        bean.assigneeName = json.getAssigneeName();
        bean.assignedAt = json.getAssignedAt();

        bean.assistant1Id = json.getAssistant1Id();
        bean.assistant1Email = json.getAssistant1Email();
        bean.assistant1Name = json.getAssistant1Name();
        bean.assistant1Mode = json.getAssistant1Mode();

        bean.assistant2Id = json.getAssistant2Id();
        bean.assistant2Email = json.getAssistant2Email();
        bean.assistant2Name = json.getAssistant2Name();
        bean.assistant2Mode = json.getAssistant2Mode();

        bean.serverName = json.getServerName();
        bean.serverId = json.getServerId();
        // The raw OS value goes through OsType.parse and only its numeric value is kept.
        bean.serverOs = OsType.parse(json.getServerOs()).value;
        bean.associatedAt = json.getAssociatedAt();
        // A new AcquiredPermission is built on every call, replacing any object set through
        // setAcquiredPermission.
        bean.acquiredPermission = new AcquiredPermission(json.getAcquiredPermission());
        bean.unattendedUntil = json.getUnattendedUntil();
        bean.requestingPermissionId = json.getRequestingPermissionId();
        bean.onlineSince = json.getOnlineSince();
        bean.osLogonNow = json.isOsLogonNow();
        bean.offlineSince = json.getOfflineSince();

        bean.comment = json.getComment();
        bean.supportPortalLink = json.getSupportPortalLink();
        bean.cardName = json.getCardName();
        bean.createdBy = json.getCreatedBy();
        bean.createdAt = json.getCreatedAt();
        bean.updatedAt = json.getUpdatedAt();
        bean.customerName = json.getCustomerName();
        bean.customerIssue = json.getCustomerIssue();
        // Must come after status, serverId and assigneeId are copied above, because computeState
        // reads them from the bean.
        bean.state = computeState(bean);

        bean.unsolvedEvents = json.getUnsolvedEvents();
        bean.connectedSince = json.getConnectedSince();

        List<FulongServiceDeskQuestionNaireJson> jsonlist = json.getQuestionnaires();
        // An absent or empty list leaves customFieldBeans untouched: null after fromJson, the
        // previous answers after updateFrom.
        if (jsonlist != null && jsonlist.size() > 0) {
            bean.customFieldBeans = new ArrayList<CustomFieldBean>();
            for (FulongServiceDeskQuestionNaireJson questionnaireJson : jsonlist) {
                CustomFieldBean customFieldBean = new CustomFieldBean(questionnaireJson.getOrder(), questionnaireJson.getQuestion(), questionnaireJson.getAnswer());
                bean.customFieldBeans.add(customFieldBean);
            }
        }
        bean.sourceName = json.getSourceName();
    }

    /**
     * Checks the terminal statuses first, then splits "open" by server and assignee. Example:
     * status "Open", serverId 12, assigneeId 0 gives STATE_ASSIGNED; with assigneeId 7 it gives
     * STATE_IN_SESSION; with serverId 0 it gives STATE_OPEN_UNASSIGNED whatever the assignee. A
     * null or unrecognised status gives STATE_NONE.
     */
    public static int computeState(@NonNull SupportSession bean) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        final String lowerStatus = bean.status != null ? bean.status.toLowerCase(Locale.ROOT) : null;
        if (STATUS_CLOSED.equals(lowerStatus)) {
            return STATE_CLOSED;
        } else if (STATUS_EXPIRED.equals(lowerStatus)) {
            return STATE_EXPIRED;
        } else if (STATUS_DELETED.equals(lowerStatus)) {
            return STATE_DELETED;
        } else if (STATUS_POSTPONED.equals(lowerStatus)) {
            return STATE_POSTPONED;
        } else if (STATUS_OPEN.equals(lowerStatus) && !bean.hasServer()) {
            return STATE_OPEN_UNASSIGNED;
        } else if (STATUS_OPEN.equals(lowerStatus) && bean.hasServer() && !bean.hasAssignee()) {
            return STATE_ASSIGNED;
        } else if (STATUS_OPEN.equals(lowerStatus) && bean.hasServer() && bean.hasAssignee()) {
            return STATE_IN_SESSION;
        }
        return STATE_NONE;
    }

    public String getComment() {
        return comment;
    }

    public SupportSession setSupportPortalLink(String supportPortalLink) {
        this.supportPortalLink = supportPortalLink;
        return this;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public SupportSession setUnattendedUntil(String unattendedUntil) {
        this.unattendedUntil = unattendedUntil;
        return this;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Replaced again by the next populate, which always builds its own AcquiredPermission.
     */
    public SupportSession setAcquiredPermission(@NonNull AcquiredPermission acquiredPermission) {
        this.acquiredPermission = acquiredPermission;
        return this;
    }

    public SupportSession setUnsolvedEvents(long unsolvedEvents) {
        this.unsolvedEvents = unsolvedEvents;
        return this;
    }

    public List<CustomFieldBean> getCustomFieldBeans() {
        return customFieldBeans;
    }

    public SupportSession setAssignedAt(String assignedAt) {
        this.assignedAt = assignedAt;
        return this;
    }

    public SupportSession setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public String getCustomerIssue() {
        return customerIssue;
    }

    public SupportSession setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
        return this;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Refreshes this instance in place and recomputes state; see populate for which fields keep
     * their old values.
     */
    public void updateFrom(FulongSupportSessionJson data) {
        populate(this, data);
    }

    public int getState() {
        return state;
    }

    public SupportSession setAssigneeId(int assigneeId) {
        this.assigneeId = assigneeId;
        return this;
    }

    /**
     * Same assignment as setComment, without returning this for chaining.
     */
    public void setCommentOnly(String comment) {
        this.comment = comment;
    }

    /**
     * Chooses which timestamp to format from state: creation time while open and unassigned,
     * association time once a server is attached, assignment time in session, status-change time
     * for closed or expired. The default label falls through into STATE_OPEN_UNASSIGNED, so
     * deleted, postponed and none also show creation time.
     */
    public String getStateText() {
        switch (state) {
            default:
            case STATE_OPEN_UNASSIGNED:
                return DateFormatter.format(getCreatedAt());
            case STATE_ASSIGNED:
                return DateFormatter.format(getAssociatedAt());
            case STATE_IN_SESSION:
                return DateFormatter.format(getAssignedAt());
            case STATE_EXPIRED:
            case STATE_CLOSED:
                return DateFormatter.format(getStatusSince());
        }
    }

    public SupportSession setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
        return this;
    }

    /**
     * Returns this so it can end a chain of setters that changed status, serverId or assigneeId.
     */
    public SupportSession recalculateState() {
        this.state = computeState(this);
        return this;
    }

    /**
     * The end of the scheduled unattended access in epoch milliseconds; 0 when none is scheduled.
     */
    public long getScheduleTime() {
        if (StringUtils.isEmpty(unattendedUntil)) {
            return 0L;
        }
        try {
            // OffsetDateTime.parse needs an ISO-8601 date-time with an offset; a value without
            // one, such as a bare date, throws and maps to 0 below.
            return java.time.OffsetDateTime.parse(unattendedUntil).toInstant().toEpochMilli();
        } catch (java.time.format.DateTimeParseException e) {
            return 0L;
        }
    }

    public String getExpiresAtText() {
        return DateFormatter.format(expiresAt);
    }

    public SupportSession setAssistant1Email(String assistant1Email) {
        this.assistant1Email = assistant1Email;
        return this;
    }

    /**
     * Same effect as setRequestingPermissionId, without chaining.
     */
    public void setRequestingPermission(int permsId) {
        requestingPermissionId = permsId;
    }

    /**
     * Tests run in this order and the first match wins, so an OS value accepted by more than one
     * ChannelOsKinds check gets the earlier kind; anything unmatched gets 0. It reads getServerOs,
     * so a closed session is classified from 65535.
     */
    public int getChannelKind() {
        int os = getServerOs();
        if (ChannelOsKinds.isWindows(os)) {
            return 3;
        } else if (ChannelOsKinds.isNoDevice(os)) {
            return 5;
        } else if (ChannelOsKinds.isMacOrLinux(os)) {
            return 4;
        } else if (ChannelOsKinds.isAndroid(os)) {
            return 2;
        } else if (ChannelOsKinds.isIos(os)) {
            return 1;
        } else {
            return 0;
        }
    }

    public SupportSession setAssistant1Id(int assistant1Id) {
        this.assistant1Id = assistant1Id;
        return this;
    }

    /**
     * Maps states to positions 0 to 4, in-session first and closed last; deleted, postponed and
     * none return -1, which is not a valid position.
     */
    public int getStateIndex() {
        switch (getState()) {
            case SupportSession.STATE_IN_SESSION:
                return 0;
            case SupportSession.STATE_ASSIGNED:
                return 1;
            case SupportSession.STATE_OPEN_UNASSIGNED:
                return 2;
            case SupportSession.STATE_EXPIRED:
                return 3;
            case SupportSession.STATE_CLOSED:
                return 4;
            default:
                return -1;
        }
    }

    public SupportSession setAssistant1Mode(int assistant1Mode) {
        this.assistant1Mode = assistant1Mode;
        return this;
    }

    public int getId() {
        return id;
    }

    public SupportSession setAssistant1Name(String assistant1Name) {
        this.assistant1Name = assistant1Name;
        return this;
    }

    public String getKind() {
        return kind;
    }

    public SupportSession setAssistant2Email(String assistant2Email) {
        this.assistant2Email = assistant2Email;
        return this;
    }

    public String getOfflineSince() {
        return offlineSince;
    }

    public String getOnlineSince() {
        return onlineSince;
    }

    public SupportSession setAssistant2Id(int assistant2Id) {
        this.assistant2Id = assistant2Id;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public int getRequestingPermissionId() {
        return requestingPermissionId;
    }

    public int getServerId() {
        return serverId;
    }

    public SupportSession setAssistant2Mode(int assistant2Mode) {
        this.assistant2Mode = assistant2Mode;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public SupportSession setAssistant2Name(String assistant2Name) {
        this.assistant2Name = assistant2Name;
        return this;
    }

    /**
     * A closed session reports 65535 instead of its stored OS; every other state returns the value
     * kept by populate or setServerOs.
     */
    public int getServerOs() {
        if (isClosed()) {
            return 65535;
        }
        return serverOs;
    }

    public SupportSession setAssociatedAt(String associatedAt) {
        this.associatedAt = associatedAt;
        return this;
    }

    public String getSourceName() {
        return sourceName;
    }

    public SupportSession setCardName(String cardName) {
        this.cardName = cardName;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public SupportSession setCategory(int category) {
        this.category = category;
        return this;
    }

    public String getStatusSince() {
        return statusSince;
    }

    public String getSupportPortalLink() {
        return supportPortalLink;
    }

    public SupportSession setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getUnattendedUntil() {
        return unattendedUntil;
    }

    public long getUnsolvedEvents() {
        return unsolvedEvents;
    }

    public SupportSession setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public SupportSession setCode(String code) {
        this.code = code;
        return this;
    }

    public @NonNull
    AcquiredPermission getAcquiredPermission() {
        return acquiredPermission;
    }

    public SupportSession setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getAssignedAt() {
        return assignedAt;
    }

    /**
     * Only a positive server id counts; computeState uses this to tell open-unassigned from
     * assigned.
     */
    public boolean hasServer() {
        return serverId > 0;
    }

    public SupportSession setConnectedSince(String connectedSince) {
        this.connectedSince = connectedSince;
        return this;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    /**
     * A positive assignee id is what separates assigned from in-session in computeState.
     */
    public boolean hasAssignee() {
        return assigneeId > 0;
    }

    public boolean hasAssistant() {
        return assistant1Id > 0 || assistant2Id > 0;
    }

    public SupportSession setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public int getAssigneeId() {
        return assigneeId;
    }

    public boolean isInSession() {
        return STATE_IN_SESSION == this.state;
    }

    public SupportSession setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public boolean isAssignee(int techId) {
        return techId == assigneeId;
    }

    /**
     * Stores the given list itself; a later populate either swaps in a new list or leaves this one
     * alone.
     */
    public SupportSession setCustomFieldBeans(List<CustomFieldBean> customFieldBeans) {
        this.customFieldBeans = customFieldBeans;
        return this;
    }

    public String getAssistant1Email() {
        return assistant1Email;
    }

    /**
     * Compares against both slots; an unset slot holds 0, so a techId of 0 matches whenever either
     * assistant is missing.
     */
    public boolean isAssistant(int techId) {
        return techId == assistant1Id
                || techId == assistant2Id;
    }

    public SupportSession setCustomerIssue(String customerIssue) {
        this.customerIssue = customerIssue;
        return this;
    }

    public int getAssistant1Id() {
        return assistant1Id;
    }

    public boolean hasConnectedSince() {
        return !StringUtils.isEmpty(connectedSince);
    }

    public SupportSession setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public int getAssistant1Mode() {
        return assistant1Mode;
    }

    public boolean isCallingCardCategory() {
        return this.category == 38;
    }

    public SupportSession setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    public String getAssistant1Name() {
        return assistant1Name;
    }

    public boolean isChannel(int channelId) {
        return this.channelId == channelId;
    }

    public SupportSession setId(int id) {
        this.id = id;
        return this;
    }

    public String getAssistant2Email() {
        return assistant2Email;
    }

    public boolean isClosed() {
        return STATE_CLOSED == this.state;
    }

    public SupportSession setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public boolean isDeleted() {
        return STATE_DELETED == this.state;
    }

    public SupportSession setName(String name) {
        this.name = name;
        return this;
    }

    public int getAssistant2Id() {
        return assistant2Id;
    }

    public boolean isExpired() {
        return STATE_EXPIRED == this.state;
    }

    public SupportSession setOfflineSince(String offlineSince) {
        this.offlineSince = offlineSince;
        return this;
    }

    public int getAssistant2Mode() {
        return assistant2Mode;
    }

    /**
     * Compares timestamps as plain strings, which follows time order only when both share one
     * fixed-width format; equal strings count as updated, and a null on either side returns true.
     */
    public boolean isUpdatedSince(String updatedAt) {
        if (this.updatedAt == null || updatedAt == null) {
            return true;
        }
        return this.updatedAt.compareTo(updatedAt) >= 0;
    }

    public SupportSession setOnlineSince(String onlineSince) {
        this.onlineSince = onlineSince;
        return this;
    }

    public String getAssistant2Name() {
        return assistant2Name;
    }

    /**
     * Needs a nonzero server id and a non-null onlineSince; offlineSince is not consulted.
     */
    public boolean hasConnection() {
        return serverId != 0
                && onlineSince != null;
    }

    public SupportSession setOsLogonNow(boolean osLogonNow) {
        this.osLogonNow = osLogonNow;
        return this;
    }

    public String getAssociatedAt() {
        return associatedAt;
    }

    public boolean isOsLogonNow() {
        return osLogonNow;
    }

    public SupportSession setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public SupportSession setRequestingPermissionId(int requestingPermissionId) {
        this.requestingPermissionId = requestingPermissionId;
        return this;
    }

    public boolean isPsaCategory() {
        return this.category == 40;
    }

    public boolean hasNoChannel() {
        return this.channelId == 0;
    }

    public SupportSession setServerId(int serverId) {
        this.serverId = serverId;
        return this;
    }

    /**
     * True for STATE_IN_SESSION and STATE_ASSIGNED, the two open states that have a server.
     */
    public boolean isActive() {
        return isInSession() || isAssigned();
    }

    public SupportSession setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getCardName() {
        return cardName;
    }

    public boolean isSupportCategory() {
        return this.category == 43;
    }

    public SupportSession setServerOs(int serverOs) {
        this.serverOs = serverOs;
        return this;
    }

    public int getCategory() {
        return category;
    }

    public boolean isParticipant(int userId) {
        return isAssignee(userId) || isAssistant(userId);
    }

    public SupportSession setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isAssigned() {
        return STATE_ASSIGNED == this.state;
    }

    /**
     * Does not recompute state; isClosed and the other predicates keep answering from the old
     * status until recalculateState.
     */
    public SupportSession setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isOpenUnassigned() {
        return STATE_OPEN_UNASSIGNED == this.state;
    }

    public SupportSession setStatusSince(String statusSince) {
        this.statusSince = statusSince;
        return this;
    }

    public String getCode() {
        return code;
    }

}
