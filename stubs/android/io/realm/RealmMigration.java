// Stand-in for Realm's io.realm.RealmMigration: run on the stored data when schemaVersion goes up.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
