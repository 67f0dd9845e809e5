// Stand-in for Realm's io.realm.RealmQuery: conditions on the stored fields of one model class. A field the class
// does not store, or an argument of another type, throws IllegalArgumentException when the condition is added.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore store;
    private final Class<E> type;
    private final RealmObjectSchema table;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
        this.table = store.table(type);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, "==", value, "STRING");
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        return add(fieldName, "==", value, "INTEGER");
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, "!=", value, "STRING");
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, ">=", value, "DATE");
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, type, store.find(type, conditions));
    }

    /** Null when nothing matches. */
    public E findFirst() {
        List<E> found = store.find(type, conditions);
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String fieldName, String operator, Object value, String kind) {
        String fieldKind = table.kind(fieldName);
        if (!fieldKind.equals(kind)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + fieldKind
                    + ", expected " + kind + ".");
        }
        conditions.add(new Object[] {fieldName, operator, RealmObjectSchema.convert(kind, value)});
        return this;
    }
}
