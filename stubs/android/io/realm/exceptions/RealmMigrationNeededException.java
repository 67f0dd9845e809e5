// Stand-in for Realm's io.realm.exceptions.RealmMigrationNeededException: the stored schema does not match the
// model classes (or a newer schemaVersion has no migration).
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage + " (" + path + ")");
    }
}
