package io.realm;

import android.util.JsonReader;

import com.caldara.tapwrench.models.cached.CachedArticle;
import com.caldara.tapwrench.models.cached.CachedBeacon;
import com.caldara.tapwrench.models.cached.CachedBeaconActions;
import com.caldara.tapwrench.models.cached.CachedCustomContent;
import com.caldara.tapwrench.models.cached.CachedEvent;
import com.caldara.tapwrench.models.cached.CachedEventCategory;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks this mediator as a Realm module covering exactly the classes in MODEL_CLASSES.
 */
@RealmModule
class TWRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds every model class this mediator serves. Each class added here must also have a branch
     * in every dispatch method below. Otherwise it reaches getMissingProxyClassException even
     * though it is listed here.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(CachedCustomContent.class);
        modelClasses.add(CachedBeaconActions.class);
        modelClasses.add(CachedEventCategory.class);
        modelClasses.add(CachedArticle.class);
        modelClasses.add(CachedBeacon.class);
        modelClasses.add(CachedEvent.class);
        // Wrapped as unmodifiable so callers of getModelClasses cannot add or remove classes.
        // Iteration order comes from HashSet and is unspecified.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // Runs before any dispatch, so a rejected class fails before any proxy table code is
        // touched. The other checkClass calls below serve the same purpose.
        checkClass(clazz);

        // Branches match by exact class equality, so their order does not matter. A subclass of a
        // model class matches none of them and ends in the exception branch.
        if (clazz.equals(CachedCustomContent.class)) {
            return CachedCustomContentRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return CachedBeaconActionsRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedEventCategory.class)) {
            return CachedEventCategoryRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedArticle.class)) {
            return CachedArticleRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedBeacon.class)) {
            return CachedBeaconRealmProxy.initTable(transaction);
        } else if (clazz.equals(CachedEvent.class)) {
            return CachedEventRealmProxy.initTable(transaction);
        } else {
            // Reached only for a class that passed checkClass but has no branch here, which means
            // MODEL_CLASSES and the branches are out of step.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            return CachedCustomContentRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return CachedBeaconActionsRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedEventCategory.class)) {
            return CachedEventCategoryRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedArticle.class)) {
            return CachedArticleRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedBeacon.class)) {
            return CachedBeaconRealmProxy.validateTable(transaction);
        } else if (clazz.equals(CachedEvent.class)) {
            return CachedEventRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            return CachedCustomContentRealmProxy.getFieldNames();
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return CachedBeaconActionsRealmProxy.getFieldNames();
        } else if (clazz.equals(CachedEventCategory.class)) {
            return CachedEventCategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(CachedArticle.class)) {
            return CachedArticleRealmProxy.getFieldNames();
        } else if (clazz.equals(CachedBeacon.class)) {
            return CachedBeaconRealmProxy.getFieldNames();
        } else if (clazz.equals(CachedEvent.class)) {
            return CachedEventRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            return CachedCustomContentRealmProxy.getTableName();
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return CachedBeaconActionsRealmProxy.getTableName();
        } else if (clazz.equals(CachedEventCategory.class)) {
            return CachedEventCategoryRealmProxy.getTableName();
        } else if (clazz.equals(CachedArticle.class)) {
            return CachedArticleRealmProxy.getTableName();
        } else if (clazz.equals(CachedBeacon.class)) {
            return CachedBeaconRealmProxy.getTableName();
        } else if (clazz.equals(CachedEvent.class)) {
            return CachedEventRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The columnInfo comes from the caller and is handed to the proxy unchanged. It must belong to
     * the same class as clazz.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            // Each proxy class extends its model class, so clazz.cast succeeds. The cast is still
            // checked at runtime, which catches a branch paired with the wrong proxy.
            return clazz.cast(new CachedCustomContentRealmProxy(columnInfo));
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return clazz.cast(new CachedBeaconActionsRealmProxy(columnInfo));
        } else if (clazz.equals(CachedEventCategory.class)) {
            return clazz.cast(new CachedEventCategoryRealmProxy(columnInfo));
        } else if (clazz.equals(CachedArticle.class)) {
            return clazz.cast(new CachedArticleRealmProxy(columnInfo));
        } else if (clazz.equals(CachedBeacon.class)) {
            return clazz.cast(new CachedBeaconRealmProxy(columnInfo));
        } else if (clazz.equals(CachedEvent.class)) {
            return clazz.cast(new CachedEventRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the same unmodifiable set on every call.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * The update flag and cache are passed through unchanged. The cache maps objects already
     * handled in this call to their proxies, so the map must be shared across the whole operation
     * rather than rebuilt per object.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel,
            RealmObjectProxy> cache) {
        // No checkClass call here, so the class is taken from the object itself. A managed object
        // is a RealmObjectProxy subclass, so its superclass is the model class. A standalone
        // object is already the model class. Without this unwrapping, a managed object would match
        // no branch below and hit the missing-proxy exception. A null obj fails here with a
        // NullPointerException.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() :
                obj.getClass());

        if (clazz.equals(CachedCustomContent.class)) {
            return clazz.cast(CachedCustomContentRealmProxy.copyOrUpdate(realm, (CachedCustomContent) obj,
                    update, cache));
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return clazz.cast(CachedBeaconActionsRealmProxy.copyOrUpdate(realm,
                    (CachedBeaconActions) obj, update, cache));
        } else if (clazz.equals(CachedEventCategory.class)) {
            return clazz.cast(CachedEventCategoryRealmProxy.copyOrUpdate(realm,
                    (CachedEventCategory) obj, update, cache));
        } else if (clazz.equals(CachedArticle.class)) {
            return clazz.cast(CachedArticleRealmProxy.copyOrUpdate(realm, (CachedArticle) obj, update,
                    cache));
        } else if (clazz.equals(CachedBeacon.class)) {
            return clazz.cast(CachedBeaconRealmProxy.copyOrUpdate(realm, (CachedBeacon) obj, update,
                    cache));
        } else if (clazz.equals(CachedEvent.class)) {
            return clazz.cast(CachedEventRealmProxy.copyOrUpdate(realm, (CachedEvent) obj, update,
                    cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * With update set to false, each proxy creates a new object. With it set to true, the proxy
     * may update an existing one.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm,
            JSONObject json, boolean update)
            throws JSONException {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            return clazz.cast(CachedCustomContentRealmProxy.createOrUpdateUsingJsonObject(realm,
                    json, update));
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return clazz.cast(CachedBeaconActionsRealmProxy.createOrUpdateUsingJsonObject(realm,
                    json, update));
        } else if (clazz.equals(CachedEventCategory.class)) {
            return clazz.cast(CachedEventCategoryRealmProxy.createOrUpdateUsingJsonObject(realm,
                    json, update));
        } else if (clazz.equals(CachedArticle.class)) {
            return clazz.cast(CachedArticleRealmProxy.createOrUpdateUsingJsonObject(realm, json,
                    update));
        } else if (clazz.equals(CachedBeacon.class)) {
            return clazz.cast(CachedBeaconRealmProxy.createOrUpdateUsingJsonObject(realm, json,
                    update));
        } else if (clazz.equals(CachedEvent.class)) {
            return clazz.cast(CachedEventRealmProxy.createOrUpdateUsingJsonObject(realm, json,
                    update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * The stream variant takes no update flag, unlike createOrUpdateUsingJsonObject, so every
     * model class is created rather than updated from a reader.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm,
            JsonReader reader)
            throws IOException {
        checkClass(clazz);

        if (clazz.equals(CachedCustomContent.class)) {
            return clazz.cast(CachedCustomContentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return clazz.cast(CachedBeaconActionsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CachedEventCategory.class)) {
            return clazz.cast(CachedEventCategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CachedArticle.class)) {
            return clazz.cast(CachedArticleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CachedBeacon.class)) {
            return clazz.cast(CachedBeaconRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CachedEvent.class)) {
            return clazz.cast(CachedEventRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Each proxy is entered at depth 0, and maxDepth bounds how far linked objects are followed.
     * The same cache map is passed to every branch, so one copy walk shares it.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is a generated proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(CachedCustomContent.class)) {
            return clazz.cast(CachedCustomContentRealmProxy.createDetachedCopy((CachedCustomContent) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedBeaconActions.class)) {
            return clazz.cast(CachedBeaconActionsRealmProxy.createDetachedCopy((CachedBeaconActions) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedEventCategory.class)) {
            return clazz.cast(CachedEventCategoryRealmProxy.createDetachedCopy((CachedEventCategory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedArticle.class)) {
            return clazz.cast(CachedArticleRealmProxy.createDetachedCopy((CachedArticle) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedBeacon.class)) {
            return clazz.cast(CachedBeaconRealmProxy.createDetachedCopy((CachedBeacon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CachedEvent.class)) {
            return clazz.cast(CachedEventRealmProxy.createDetachedCopy((CachedEvent) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }
}
