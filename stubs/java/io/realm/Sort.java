/*
 * Stand-in for io.realm.Sort (Realm's Android library carries device-only native code that does not load on
 * the JVM): the order RealmResults.sort applies.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
