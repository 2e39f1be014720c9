// Stands in for the maker's backend SDK (com.galsario.fulong); members written from this app's calls.
package com.galsario.fulong.json;

import java.util.List;

public class FulongSupportSessionJson {
    public Long acquiredPermission;
    public String assignedAt;
    public String assigneeEmail;
    public int assigneeId;
    public String assigneeName;
    public String assistant1Email;
    public int assistant1Id;
    public int assistant1Mode;
    public String assistant1Name;
    public String assistant2Email;
    public int assistant2Id;
    public int assistant2Mode;
    public String assistant2Name;
    public String associatedAt;
    public String cardName;
    public int category;
    public int channelId;
    public String code;
    public String comment;
    public String connectedSince;
    public String createdAt;
    public String createdBy;
    public String customerIssue;
    public String customerName;
    public String expiresAt;
    public int id;
    public String kind;
    public String name;
    public String offlineSince;
    public String onlineSince;
    public int priority;
    public List<FulongServiceDeskQuestionNaireJson> questionnaires;
    public int requestingPermissionId;
    public int serverId;
    public String serverName;
    public String serverOs;
    public String sourceName;
    public String status;
    public String statusSince;
    public String supportPortalLink;
    public String unattendedUntil;
    public long unsolvedEvents;
    public String updatedAt;
    public boolean osLogonNow;
    public Long getAcquiredPermission() { return acquiredPermission; }
    public String getAssignedAt() { return assignedAt; }
    public String getAssigneeEmail() { return assigneeEmail; }
    public int getAssigneeId() { return assigneeId; }
    public String getAssigneeName() { return assigneeName; }
    public String getAssistant1Email() { return assistant1Email; }
    public int getAssistant1Id() { return assistant1Id; }
    public int getAssistant1Mode() { return assistant1Mode; }
    public String getAssistant1Name() { return assistant1Name; }
    public String getAssistant2Email() { return assistant2Email; }
    public int getAssistant2Id() { return assistant2Id; }
    public int getAssistant2Mode() { return assistant2Mode; }
    public String getAssistant2Name() { return assistant2Name; }
    public String getAssociatedAt() { return associatedAt; }
    public String getCardName() { return cardName; }
    public int getCategory() { return category; }
    public int getChannelId() { return channelId; }
    public String getCode() { return code; }
    public String getComment() { return comment; }
    public String getConnectedSince() { return connectedSince; }
    public String getCreatedAt() { return createdAt; }
    public String getCreatedBy() { return createdBy; }
    public String getCustomerIssue() { return customerIssue; }
    public String getCustomerName() { return customerName; }
    public String getExpiresAt() { return expiresAt; }
    public int getId() { return id; }
    public String getKind() { return kind; }
    public String getName() { return name; }
    public String getOfflineSince() { return offlineSince; }
    public String getOnlineSince() { return onlineSince; }
    public int getPriority() { return priority; }
    public List<FulongServiceDeskQuestionNaireJson> getQuestionnaires() { return questionnaires; }
    public int getRequestingPermissionId() { return requestingPermissionId; }
    public int getServerId() { return serverId; }
    public String getServerName() { return serverName; }
    public String getServerOs() { return serverOs; }
    public String getSourceName() { return sourceName; }
    public String getStatus() { return status; }
    public String getStatusSince() { return statusSince; }
    public String getSupportPortalLink() { return supportPortalLink; }
    public String getUnattendedUntil() { return unattendedUntil; }
    public long getUnsolvedEvents() { return unsolvedEvents; }
    public String getUpdatedAt() { return updatedAt; }
    public boolean isOsLogonNow() { return osLogonNow; }
}
