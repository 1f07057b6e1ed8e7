/*
 * Plain holder for a conversation's read tally and last message, with non-null defaults.
 */
package com.albelix.utils;

import java.util.Date;

public class MessageUnreadCountInfo {

    String conversationId = "";
    Integer readCount = 0;
    Integer totalMessage = 0;
    String lastMessageText = "";

    Date lastMessageAt =new Date();
}
