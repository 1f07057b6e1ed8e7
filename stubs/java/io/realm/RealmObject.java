/*
 * Stand-in for io.realm.RealmObject (Realm's Android library carries device-only native code that does not
 * load on the JVM): the base of the app's models in the in-memory store of io.realm.Realm.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
