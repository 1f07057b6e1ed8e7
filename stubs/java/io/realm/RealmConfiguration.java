/*
 * Stand-in for io.realm.RealmConfiguration (Realm's Android library carries device-only native code that does
 * not load on the JVM). The name picks the in-memory store of io.realm.Realm; the other settings are accepted
 * only: a store that starts empty has no old schema to migrate and nothing on disk to encrypt.
 */
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
