/*
 * Stand-in for io.realm.RealmChangeListener (Realm's Android library carries device-only native code that
 * does not load on the JVM): told when async results of the in-memory io.realm.Realm are loaded.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
