// Stand-in for Realm's io.realm.DynamicRealm: the stored data by class name, as a migration sees it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
