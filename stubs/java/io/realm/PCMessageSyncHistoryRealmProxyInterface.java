/*
 * Stand-in for the io.realm.PCMessageSyncHistoryRealmProxyInterface that Realm's annotation processor writes (Realm's Android
 * library carries device-only native code that does not load on the JVM): the accessors PCMessageSyncHistory implements.
 */
package io.realm;

public interface PCMessageSyncHistoryRealmProxyInterface {
    String realmGet$conversationId();
    String realmGet$lastMessageFetchTime();
    String realmGet$userConversationId();
    String realmGet$userId();
    void realmSet$conversationId(String conversationId);
    void realmSet$lastMessageFetchTime(String lastMessageFetchTime);
    void realmSet$userConversationId(String userConversationId);
    void realmSet$userId(String userId);
}
