/*
 * Stand-in for io.realm.RealmObjectSchema (Realm's Android library carries device-only native code that does not
 * load on the JVM). The in-memory store starts empty, so no migration runs: this type only accepts the migration's
 * calls.
 */
package io.realm;

public class RealmObjectSchema {

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        return this;
    }
}
