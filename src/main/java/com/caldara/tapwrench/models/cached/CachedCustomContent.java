/*
 * Caches CustomContent entries in Realm, keyed by their numeric id and stamped with the fetch
 * time. getCachedCustomContent upserts a fresh copy inside a transaction that its finally block
 * always commits before closing the Realm. cleanCachedCustomContent deletes the row for one id,
 * and getCustomContent converts a cached row back without its date.
 */
package com.caldara.tapwrench.models.cached;

import android.util.Log;

import com.caldara.tapwrench.models.CustomContent;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Calendar;
import java.util.Date;

public class CachedCustomContent extends RealmObject {

    /**
     * A second upsert with the same id replaces the first row.
     */
    @PrimaryKey
    private long id;
    @Required
    private String body, title;
    @Required
    private Date dateFetched;


    /**
     * Returns the unmanaged object on both the normal and the failure path, so unlike
     * CachedArticle it never returns null.
     */
    public static CachedCustomContent getCachedCustomContent(CustomContent content) {
        CachedCustomContent cachedCustomContent = new CachedCustomContent();
        Realm realm = Realm.getDefaultInstance();

        try{
            realm.beginTransaction();
            cachedCustomContent.setId(content.getId());
            cachedCustomContent.setTitle(content.getTitle());
            cachedCustomContent.setBody(content.getBody());
            // The fetch time is the device clock at the moment of caching.
            cachedCustomContent.setDateFetched(Calendar.getInstance().getTime());
            realm.copyToRealmOrUpdate(cachedCustomContent);

        } catch (Exception e) {
            Log.e("Realm error", "error" + e);
            // Removed inside the open transaction, which the finally block commits.
            realm.where(CachedCustomContent.class).equalTo("id", cachedCustomContent.getId()).findAll().deleteAllFromRealm();

            // The finally block runs before this return, so the deletion is committed and the
            // Realm is closed first.
            return cachedCustomContent;

        } finally {
            realm.commitTransaction();
            // The returned object was never managed, so it can still be read after the Realm is
            // closed.
            realm.close();
        }

        return cachedCustomContent;
    }

    /**
     * Opens and closes its own Realm; an id that is not cached gives empty results and deletes
     * nothing.
     */
    public static void cleanCachedCustomContent(long contentId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<CachedCustomContent> cachedCustomContent = realm.where(CachedCustomContent.class).
                equalTo("id", contentId).
                findAll();

        cachedCustomContent.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    /**
     * dateFetched is not copied, so the CustomContent carries no fetch time.
     */
    public static CustomContent getCustomContent(CachedCustomContent cachedCustomContent) {
        CustomContent customContent = new CustomContent();
        customContent.setId(cachedCustomContent.getId());
        customContent.setTitle(cachedCustomContent.getTitle());
        customContent.setBody(cachedCustomContent.getBody());

        return customContent;
    }

    public CachedCustomContent() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title ;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = (body == null) ? "" : body ;
    }

    public Date getDateFetched() {
        return dateFetched;
    }

    public void setDateFetched(Date dateFetched) {
        this.dateFetched = dateFetched;
    }
}
