/*
 * Stand-in for io.realm.RealmMigration (Realm's Android library carries device-only native code that does not
 * load on the JVM). The in-memory store starts empty, so there is no old schema to move and no migration runs:
 * this type and DynamicRealm, RealmSchema, RealmObjectSchema and FieldAttribute only accept the migration's calls.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
