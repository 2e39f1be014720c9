/*
 * Holds one message-center report for tracking: the message id, the user key, the code of a
 * ServiceMessage.State action and a value. It renders them as one comma-separated line, followed
 * by the base entry's own text.
 */
package com.galsario.remote.messagecenter;

import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.tracking.BaseEntry;
import com.galsario.remote.tracking.TrackingUtil;

/**
 * A message-center report (read, click, page view/click) of one user, sent as a tracking record.
 */
class MessageReportEntry extends BaseEntry {
    private final int messageId;
    private final String userKey;
    private final int action;
    private final int value;

    MessageReportEntry(ServiceMessage message, String userKey, ServiceMessage.State action, int value) {
        super(false);
        this.messageId = message.getId();
        this.userKey = userKey;
        this.action = action.getCode();
        this.value = value;
    }

    @Override
    public String toString() {
        // Example: message 7, action code 2 and value 0 give "mid=7,uk=…,act=2,val=0" followed by
        // BaseEntry's text, with the user key passed through TrackingUtil.format.
        return "mid=" + messageId + ",uk=" + TrackingUtil.format(userKey) + ",act=" + action + ",val=" + value + super.toString();
    }
}
