// Stand-in for Realm's io.realm.Realm (Realm Java 1.x API): a small object store kept in the app's files
// directory (see RealmStore). getDefaultInstance gives one reference-counted instance per thread; the store is
// opened, and migrated if its stored schemaVersion is lower, by the first getDefaultInstance after
// setDefaultConfiguration. One write transaction at a time; beginTransaction inside an open one throws.
package io.realm;

public class Realm {
    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<>();
    private static RealmConfiguration defaultConfiguration;
    private static RealmStore defaultStore;

    private final RealmStore store;
    private int references;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** A new configuration opens the store again (from its file) at the next getDefaultInstance. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
        defaultStore = null;
    }

    public static Realm getDefaultInstance() {
        RealmStore store;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
            }
            if (defaultStore == null) {
                defaultStore = new RealmStore(defaultConfiguration);
            }
            store = defaultStore;
        }
        Realm realm = THREAD_INSTANCE.get();
        if (realm == null || realm.store != store) {
            realm = new Realm(store);
            THREAD_INSTANCE.set(realm);
        }
        realm.references++;
        return realm;
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    /** Ends the write transaction without keeping its changes. */
    public void cancelTransaction() {
        checkOpen();
        store.cancel();
    }

    /** Inserts the object (and the objects in its lists) and returns the managed copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        return store.copy(object, false);
    }

    /** Inserts the object, or updates the stored one with the same @PrimaryKey; the same for its lists' objects. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return store.copy(object, true);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    /** Gives back one reference; the thread's instance is closed when none are left. */
    public void close() {
        if (references > 0 && --references == 0 && THREAD_INSTANCE.get() == this) {
            THREAD_INSTANCE.remove();
        }
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
