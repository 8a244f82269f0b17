package com.zalterix.managesystem2.client.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One pushed chat message. Serializable because the new-message broadcast carries the list as
 * the "msglist" extra.
 */
public class MessageInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String msgid;
    public String content;
    public Date sendtime;
    /** Local time the message was received. */
    public Date createtime;
    public String senderid;
    /** Server-side order; older messages have smaller numbers. */
    public long ordernumber;
    public String sendername;
    public String senderavatar;
}
