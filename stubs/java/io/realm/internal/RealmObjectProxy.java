/*
 * Stand-in for io.realm.internal.RealmObjectProxy (Realm's Android library carries device-only native code that
 * does not load on the JVM). The in-memory io.realm.Realm stores the app's own model classes, never proxies.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
