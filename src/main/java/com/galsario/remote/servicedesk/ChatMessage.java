package com.galsario.remote.servicedesk;

/**
 * One line of a support session's log or chat: a title and text, with the sender's fields
 * (s1..s3), the counterpart (d1) and the channel (c1) as the server renders them.
 */
public class ChatMessage implements java.io.Serializable {
    public long id;
    public String title;
    public String content;
    public String s1Text;
    public String s2Text;
    public String s3Text;
    public String d1Text;
    public String c1Text;
    public String timestamp;
    /** The server's result code for a line the client sent (90001: delivered). */
    public long errorCode;
}
