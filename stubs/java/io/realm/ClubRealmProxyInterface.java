/*
 * Stand-in for the io.realm.ClubRealmProxyInterface that Realm's annotation processor writes (Realm's Android
 * library carries device-only native code that does not load on the JVM): the accessors Club implements.
 */
package io.realm;

public interface ClubRealmProxyInterface {
    String realmGet$accountId();
    String realmGet$city();
    String realmGet$country();
    int realmGet$id();
    Long realmGet$lastSelected();
    String realmGet$name();
    String realmGet$street();
    String realmGet$zip();
    void realmSet$accountId(String accountId);
    void realmSet$city(String city);
    void realmSet$country(String country);
    void realmSet$id(int id);
    void realmSet$lastSelected(Long lastSelected);
    void realmSet$name(String name);
    void realmSet$street(String street);
    void realmSet$zip(String zip);
}
