package com.albelix.utils;

import com.amazonaws.amplify.generated.graphql.OnUpdateLastMessageInUserConversationSubscription;

/**
 * The change of a user conversation's last message and unread count, as the subscription
 * delivers it, passed on to the conversation list. PCConversation keeps the stored conversation.
 */
public class PCUserConversation {
    public String conversationId;
    public Integer unreadCount = 0;
    public String lastMessageText;

    public PCUserConversation(OnUpdateLastMessageInUserConversationSubscription.OnUpdateLastMessageInUserConversation userConversation) {
        conversationId = userConversation.conversationId();
        lastMessageText = userConversation.lastMessageText();
        if (userConversation.unread() != null) {
            unreadCount = userConversation.unread();
        }
    }
}
