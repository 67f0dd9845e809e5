/*
 * Maps EventCategory to a Realm-stored CachedEventCategory keyed by category id, and back again.
 * getCachedEventCategory writes each category at once in its own transaction, so the caller must
 * not already be inside a write transaction on the same thread. getEventCategory copies id, parent
 * id and name back and leaves dateFetched behind.
 */
package com.caldara.tapwrench.models.cached;

import com.caldara.tapwrench.models.EventCategory;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Calendar;
import java.util.Date;

public class CachedEventCategory extends RealmObject {

    /**
     * Saving a category whose id already exists updates that row through copyToRealmOrUpdate
     * instead of adding a duplicate.
     */
    @PrimaryKey
    private long id;
    private long parentId;
    @Required
    private String name;
    @Required
    private Date dateFetched;


    /**
     * Opens, commits and closes its own transaction, then returns the unmanaged instance rather
     * than the managed copy Realm stores.
     */
    public static CachedEventCategory getCachedEventCategory(EventCategory eventCategory) {
        Realm realmDb = Realm.getDefaultInstance();
        realmDb.beginTransaction();
        CachedEventCategory cachedCategory = new CachedEventCategory();
        cachedCategory.setId(eventCategory.getId());
        cachedCategory.setName(eventCategory.getName());
        cachedCategory.setParentId(eventCategory.getParentId());
        cachedCategory.setDateFetched(Calendar.getInstance().getTime()); // set every time it is saved

        realmDb.copyToRealmOrUpdate(cachedCategory);
        realmDb.commitTransaction();
        realmDb.close();

        return cachedCategory;
    }



    /**
     * Reads only the object's getters and touches no Realm instance, so it works on managed and
     * unmanaged objects alike.
     */
    public static EventCategory getEventCategory(CachedEventCategory cachedCategory) {
        EventCategory category = new EventCategory();
        category.setId(cachedCategory.getId());
        category.setParentId(cachedCategory.getParentId());
        category.setName(cachedCategory.getName());

        return category;
    }

    //region - Getters
    public long getId() {
        return id;
    }

    public long getParentId(){
        return parentId;
    }

    public String getName() {
        return name;
    }

    public Date getDateFetched() {
        return dateFetched;
    }
    //endregion

    //region - Setters
    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) { this.parentId = parentId;}

    public void setName( String name) {
        // Null becomes an empty string to satisfy the @Required annotation on name.
        this.name = (name==null) ? "" : name;
    }

    public void setDateFetched(Date dateFetched) {
        this.dateFetched = dateFetched;
    }

    //endregion
}
