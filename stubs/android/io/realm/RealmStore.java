// Part of the stand-in for Realm (io.realm): the store behind the Realm instances of the default configuration.
// It keeps every class's rows by field name, gives out one live model object per row (so setters called on query
// results inside a transaction are written back at commit) and writes the whole store, with its schema version,
// to <files dir>/default.realm at open and at every commit.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private final File file;
    private final RealmSchema schema = new RealmSchema();
    private final Map<Map<String, Object>, RealmObject> live = new IdentityHashMap<>();
    private final Map<Class<?>, RealmObjectSchema> checked = new HashMap<>();
    private long version;
    private Thread writer;

    /** Reads the stored file, running the configured migration when schemaVersion is higher than the stored one. */
    RealmStore(RealmConfiguration config) {
        file = new File(config.directory, "default.realm");
        if (!file.exists()) {
            version = config.schemaVersion;
        } else {
            load();
            if (version > config.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + version + ".");
            }
            if (version < config.schemaVersion) {
                if (config.migration == null) {
                    throw new RealmMigrationNeededException(file.getPath(), "No migration from version " + version
                            + " to " + config.schemaVersion);
                }
                config.migration.migrate(new DynamicRealm(schema), version, config.schemaVersion);
                version = config.schemaVersion;
            }
        }
        save();
    }

    synchronized void begin() {
        if (writer == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file.getPath());
        }
        while (writer != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        writer = Thread.currentThread();
    }

    synchronized void commit() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Can't commit a non-existing write transaction");
        }
        try {
            flush();
            save();
        } finally {
            writer = null;
            notifyAll();
        }
    }

    /**
     * Ends the write transaction and drops its changes: the store is read back as the last commit wrote it. Unlike
     * Realm, objects read before no longer follow the store; query again after a cancel.
     */
    synchronized void cancel() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        try {
            schema.classes.clear();
            checked.clear();
            live.clear();
            load();
        } finally {
            writer = null;
            notifyAll();
        }
    }

    /** The stored class of a model class. It is added on first use; a stored one must match the model. */
    synchronized RealmObjectSchema table(Class<?> type) {
        RealmObjectSchema table = checked.get(type);
        if (table != null) {
            return table;
        }
        RealmObjectSchema model = new RealmObjectSchema(type.getSimpleName());
        for (Field field : fields(type)) {
            String kind = RealmObjectSchema.kind(field.getType());
            if (field.getType() == RealmList.class) {
                model.fields.put(field.getName(), "LIST<" + table(target(field)).name + ">");
            } else if (kind == null) {
                // Only long, int, boolean, double, their boxed types, String, Date and RealmList
                // are accepted, and any other type is refused at runtime when the class is first
                // used. Float, short, byte and byte[] fields, which Realm stores, are rejected
                // here too, whereas Realm's annotation processor reports unsupported types when
                // compiling.
                throw new IllegalArgumentException("Field " + model.name + "." + field.getName() + " has a type the stand-in does not store: " + field.getType());
            } else {
                boolean nullable = !field.getType().isPrimitive() && !field.isAnnotationPresent(Required.class);
                model.fields.put(field.getName(), nullable ? kind + "?" : kind);
            }
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                model.primaryKey = field.getName();
            }
        }
        // A stored class is compared with its model only when a query, copy or delete first uses
        // it, while Realm checks the whole schema when the Realm opens.
        table = schema.get(model.name);
        if (table == null) {
            schema.classes.put(model.name, model);
            table = model;
        } else if (!table.describe().equals(model.describe())) {
            throw new RealmMigrationNeededException(file.getPath(), "Stored class " + model.name + " (" + table.describe()
                    + ") does not match the model class (" + model.describe() + ")");
        }
        checked.put(type, table);
        return table;
    }

    synchronized <E extends RealmObject> E copy(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkWrite();
        if (update && table(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        @SuppressWarnings("unchecked")
        E managed = (E) copy(object, update, new IdentityHashMap<RealmObject, RealmObject>());
        return managed;
    }

    synchronized <E extends RealmObject> List<E> find(Class<E> type, List<Object[]> conditions) {
        RealmObjectSchema table = table(type);
        flush();
        // The result is a list taken now: objects deleted later drop out through RealmResults, but
        // rows added later never join it, unlike Realm's auto-updating RealmResults.
        List<E> found = new ArrayList<>();
        for (Map<String, Object> row : table.rows) {
            if (matches(row, conditions)) {
                found.add(type.cast(live(type, row)));
            }
        }
        return found;
    }

    synchronized <E extends RealmObject> List<E> sort(Class<E> type, List<E> objects, final String fieldName) {
        if (table(type).kind(fieldName).equals("LIST")) {
            throw new IllegalArgumentException("A list field cannot be sorted: " + fieldName);
        }
        flush();
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) a.realmRow.get(fieldName);
                Object y = b.realmRow.get(fieldName);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            }
        });
        return sorted;
    }

    synchronized void delete(RealmObject object) {
        if (object.realmRow == null) {
            throw new IllegalStateException("The object was already deleted from the Realm.");
        }
        checkWrite();
        Map<String, Object> row = object.realmRow;
        removeSame(table(object.getClass()).rows, row);
        for (RealmObjectSchema table : schema.classes.values()) {
            for (String fieldName : table.fields.keySet()) {
                if (table.kind(fieldName).equals("LIST")) {
                    for (Map<String, Object> other : table.rows) {
                        removeSame((List<?>) other.get(fieldName), row);
                    }
                }
            }
        }
        live.remove(row);
        object.realmRow = null;
    }

    private void checkWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The managed object for source: source itself if managed, else a new or (update) matching row. */
    private RealmObject copy(RealmObject source, boolean update, Map<RealmObject, RealmObject> done) {
        if (source == null || source.realmStore == this) {
            return source;
        }
        RealmObject managed = done.get(source);
        if (managed != null) {
            return managed;
        }
        RealmObjectSchema table = table(source.getClass());
        Map<String, Object> row = null;
        if (table.primaryKey != null) {
            Object key = RealmObjectSchema.convert(table.kind(table.primaryKey), get(field(source.getClass(), table.primaryKey), source));
            for (Map<String, Object> candidate : table.rows) {
                if (key == null ? candidate.get(table.primaryKey) == null : key.equals(candidate.get(table.primaryKey))) {
                    row = candidate;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
        }
        boolean added = row == null;
        managed = added ? (RealmObject) newInstance(source.getClass()) : live(source.getClass(), row);
        done.put(source, managed);
        if (added) {
            row = new HashMap<>();
        }
        write(source, table, row, update, done);
        if (added) {
            table.rows.add(row);
            attach(managed, row);
        }
        read(row, managed);
        return managed;
    }

    /** Copies the fields of object into row; objects in its lists are copied in (update: by primary key). */
    private void write(RealmObject object, RealmObjectSchema table, Map<String, Object> row, boolean update,
                       Map<RealmObject, RealmObject> done) {
        for (Field field : fields(object.getClass())) {
            String name = field.getName();
            String kind = table.kind(name);
            Object value = get(field, object);
            if (kind.equals("LIST")) {
                List<Map<String, Object>> links = new ArrayList<>();
                @SuppressWarnings("unchecked")
                List<RealmObject> list = (List<RealmObject>) value;
                for (int i = 0; list != null && i < list.size(); i++) {
                    RealmObject element = copy(list.get(i), update, done);
                    if (element != null && element.realmRow != null) {
                        links.add(element.realmRow);
                        if (object.realmStore == this) {
                            list.set(i, element);
                        }
                    }
                }
                row.put(name, links);
            } else if (value == null && !table.isNullable(name)) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' of " + table.name + " to null.");
            } else {
                row.put(name, RealmObjectSchema.convert(kind, value));
            }
        }
    }

    /** Sets the fields of object from row; list fields get the live objects of the linked rows. */
    private void read(Map<String, Object> row, RealmObject object) {
        for (Field field : fields(object.getClass())) {
            Object value = row.get(field.getName());
            Class<?> type = field.getType();
            if (type == RealmList.class) {
                RealmList<RealmObject> list = new RealmList<>();
                for (Object linked : (List<?>) value) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> linkedRow = (Map<String, Object>) linked;
                    list.add(live(target(field), linkedRow));
                }
                value = list;
            } else if (value instanceof Long && (type == int.class || type == Integer.class)) {
                value = ((Long) value).intValue();
            } else {
                value = RealmObjectSchema.convert(RealmObjectSchema.kind(type), value);
            }
            if (value != null || !type.isPrimitive()) {
                set(field, object, value);
            }
        }
    }

    private RealmObject live(Class<?> type, Map<String, Object> row) {
        RealmObject object = live.get(row);
        if (object == null) {
            object = (RealmObject) newInstance(type);
            attach(object, row);
            read(row, object);
        }
        return object;
    }

    private void attach(RealmObject object, Map<String, Object> row) {
        object.realmStore = this;
        object.realmRow = row;
        live.put(row, object);
    }

    /** Writes the fields of every live object back to its row, so setters on managed objects are kept. */
    private void flush() {
        // Realm throws when a setter of a managed object runs outside a write transaction; here
        // the fields are plain and nothing checks the transaction, so changed fields reach the
        // rows whenever find, sort or commit flushes and are saved by the next commit.
        for (RealmObject object : new ArrayList<>(live.values())) {
            if (object.realmRow != null) {
                write(object, table(object.getClass()), object.realmRow, true, new IdentityHashMap<RealmObject, RealmObject>());
            }
        }
    }

    private static boolean matches(Map<String, Object> row, List<Object[]> conditions) {
        for (Object[] condition : conditions) {
            Object value = row.get((String) condition[0]);
            Object argument = condition[2];
            boolean equal = value == null ? argument == null : value.equals(argument);
            if ("==".equals(condition[1]) && !equal || "!=".equals(condition[1]) && equal) {
                return false;
            }
            if (">=".equals(condition[1])) {
                @SuppressWarnings("unchecked")
                Comparable<Object> comparable = (Comparable<Object>) value;
                if (comparable == null || argument == null || comparable.compareTo(argument) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The file holds the schema version, then class name -> {fields, primary key, rows}, Java-serialized. */
    private void save() {
        // The file is Java serialization of the whole store, written to a .tmp file and renamed
        // over default.realm, not Realm's own file format, so a file written by Realm cannot be
        // read here nor the other way round.
        Map<String, Object[]> tables = new LinkedHashMap<>();
        for (RealmObjectSchema table : schema.classes.values()) {
            tables.put(table.name, new Object[] {table.fields, table.primaryKey, table.rows});
        }
        try {
            file.getParentFile().mkdirs();
            File temporary = new File(file.getPath() + ".tmp");
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temporary));
            try {
                out.writeLong(version);
                out.writeObject(tables);
            } finally {
                out.close();
            }
            if (!temporary.renameTo(file)) {
                throw new IOException("Cannot rename " + temporary);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                version = in.readLong();
                for (Map.Entry<String, Object[]> entry : ((Map<String, Object[]>) in.readObject()).entrySet()) {
                    RealmObjectSchema table = schema.create(entry.getKey());
                    table.fields.putAll((Map<String, String>) entry.getValue()[0]);
                    table.primaryKey = (String) entry.getValue()[1];
                    table.rows.addAll((List<Map<String, Object>>) entry.getValue()[2]);
                }
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void removeSame(List<?> list, Object item) {
        for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
            }
        }
    }

    /** The persisted fields of a model class: its own and its superclasses' below RealmObject, not static or transient. */
    static synchronized List<Field> fields(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            // Realm requires model classes to extend RealmObject directly, but fields declared in
            // intermediate superclasses are stored here as well.
            for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type);
    }

    private static Class<?> target(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + type, e);
        }
    }
}
