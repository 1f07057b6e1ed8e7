/*
 * Stand-in for io.realm.DynamicRealm (Realm's Android library carries device-only native code that does not load
 * on the JVM). The in-memory store starts empty, so no migration runs: this type only accepts the migration's calls.
 */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
