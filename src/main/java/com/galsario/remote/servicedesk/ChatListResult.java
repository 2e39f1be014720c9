package com.galsario.remote.servicedesk;

/**
 * A loaded page of a session's log or chat and where it ends: the next request continues from
 * draw/startId of sessionUid. direction 1: newer lines, 2: older lines.
 */
public class ChatListResult {
    public ChatMessageList history;
    public int direction;
    public long draw;
    public long startId;
    public String sessionUid;
}
