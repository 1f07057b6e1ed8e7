/*
 * Stand-in for the io.realm.AppUserRealmProxyInterface that Realm's annotation processor writes (Realm's Android
 * library carries device-only native code that does not load on the JVM): the accessors AppUser implements.
 */
package io.realm;

public interface AppUserRealmProxyInterface {
    String realmGet$accessId();
    String realmGet$accessToken();
    String realmGet$accountId();
    String realmGet$address();
    String realmGet$cardId();
    String realmGet$email();
    String realmGet$firstName();
    String realmGet$lastName();
    String realmGet$locationId();
    String realmGet$memberId();
    String realmGet$metaData();
    String realmGet$mfUserId();
    String realmGet$password();
    String realmGet$providerId();
    String realmGet$providerType();
    String realmGet$refreshToken();
    String realmGet$token();
    String realmGet$userName();
    void realmSet$accessId(String accessId);
    void realmSet$accessToken(String accessToken);
    void realmSet$accountId(String accountId);
    void realmSet$address(String address);
    void realmSet$cardId(String cardId);
    void realmSet$email(String email);
    void realmSet$firstName(String firstName);
    void realmSet$lastName(String lastName);
    void realmSet$locationId(String locationId);
    void realmSet$memberId(String memberId);
    void realmSet$metaData(String metaData);
    void realmSet$mfUserId(String mfUserId);
    void realmSet$password(String password);
    void realmSet$providerId(String providerId);
    void realmSet$providerType(String providerType);
    void realmSet$refreshToken(String refreshToken);
    void realmSet$token(String token);
    void realmSet$userName(String userName);
}
