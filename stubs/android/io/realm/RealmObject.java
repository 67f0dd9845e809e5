// Stand-in for Realm's io.realm.RealmObject, the base of the model classes. A managed object is a plain model
// object that the store (RealmStore) keeps for one stored row.
package io.realm;

import java.util.Map;

public abstract class RealmObject {
    transient RealmStore realmStore;
    transient Map<String, Object> realmRow;

    /** False once the object has been deleted from the Realm; an unmanaged object is always valid. */
    public boolean isValid() {
        return realmStore == null || realmRow != null;
    }

    public void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.delete(this);
    }
}
