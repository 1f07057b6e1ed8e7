/*
 * Stand-in for io.realm.RealmSchema (Realm's Android library carries device-only native code that does not load
 * on the JVM). The in-memory store starts empty, so no migration runs: this type only accepts the migration's calls.
 */
package io.realm;

public class RealmSchema {

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
