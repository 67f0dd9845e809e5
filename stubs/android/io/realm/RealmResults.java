// Stand-in for Realm's io.realm.RealmResults: the managed objects a query found, in stored order. Objects deleted
// from the Realm drop out of it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmStore store;
    private final Class<E> type;
    private final List<E> objects;

    RealmResults(RealmStore store, Class<E> type, List<E> objects) {
        this.store = store;
        this.type = type;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        purge();
        return objects.get(location);
    }

    @Override
    public int size() {
        purge();
        return objects.size();
    }

    public E first() {
        if (size() == 0) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /** A new result sorted ascending by the field; nulls first. */
    public RealmResults<E> sort(String fieldName) {
        purge();
        return new RealmResults<>(store, type, store.sort(type, objects, fieldName));
    }

    public void deleteAllFromRealm() {
        for (E object : new ArrayList<>(objects)) {
            if (object.isValid()) {
                object.deleteFromRealm();
            }
        }
        objects.clear();
    }

    private void purge() {
        for (Iterator<E> it = objects.iterator(); it.hasNext(); ) {
            if (!it.next().isValid()) {
                it.remove();
            }
        }
    }
}
