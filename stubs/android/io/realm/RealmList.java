// Stand-in for Realm's io.realm.RealmList: a plain list of model objects. Copying the owner into the Realm copies
// its elements too.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
