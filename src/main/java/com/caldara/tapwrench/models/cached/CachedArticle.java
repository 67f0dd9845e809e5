/*
 * Persists RSS news articles in Realm, one row per article URL, tagged with a language and the
 * time it was fetched. getCachedArticle copies a NewsArticleFromRSS into a new object and upserts
 * it in one transaction, so caching the same URL again overwrites the earlier row. cleanCache
 * drops every row of one language, and getNewsArticle turns a cached row back into a
 * NewsArticleFromRSS.
 */
package com.caldara.tapwrench.models.cached;

import android.util.Log;

import com.caldara.tapwrench.models.NewsArticleFromRSS;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Calendar;
import java.util.Date;

public class CachedArticle extends RealmObject {

    @Required
    private String preview,
            title,
            mediaURL,
            author,
            language;

    /**
     * The URL is the primary key, which is what lets copyToRealmOrUpdate replace an existing row
     * instead of adding a second one.
     */
    @PrimaryKey
    @Required
    private String url;

    @Required
    private Date dateFetched;

    /**
     * Returns the unmanaged object that was filled in, not the managed copy that
     * copyToRealmOrUpdate produces, or null when any step throws.
     */
    public static CachedArticle getCachedArticle(NewsArticleFromRSS article, String language) {
        Realm realm = Realm.getDefaultInstance();

        CachedArticle cachedArticle = new CachedArticle();

        try {

            realm.beginTransaction();
            cachedArticle.setDateFetched(Calendar.getInstance().getTime());
            cachedArticle.setLanguage(language);
            // The primary key is also @Required, so an article without a URL makes the upsert
            // throw and the method returns null.
            cachedArticle.setUrl(article.getUrl());
            cachedArticle.setAuthor(article.getAuthor());
            cachedArticle.setTitle(article.getTitle());
            cachedArticle.setPreview(article.getPreview());
            cachedArticle.setMediaURL(article.getMediaURL());

            realm.copyToRealmOrUpdate(cachedArticle);

            realm.commitTransaction();

        } catch (Exception e) {
            Log.e("Realm error", "error" + e);
            // Rolls back the open transaction so a half-written upsert is not left pending on this
            // Realm.
            realm.cancelTransaction();

            cachedArticle = null;
        }

        return cachedArticle;
    }

    /**
     * Runs the query and the delete in one transaction; a language with no cached rows gives empty
     * results and deletes nothing.
     */
    public static void cleanCache(String language) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmResults<CachedArticle> cachedArticles = realm.where(CachedArticle.class).
                equalTo("language", language).
                findAll();

        cachedArticles.deleteAllFromRealm();

        realm.commitTransaction();
    }

    /**
     * Only the article fields are copied; language and dateFetched are not carried over.
     */
    public static NewsArticleFromRSS getNewsArticle(CachedArticle cachedArticle) {
        NewsArticleFromRSS newsArticleFromRSS = new NewsArticleFromRSS();
        newsArticleFromRSS.setAuthor(cachedArticle.getAuthor());
        newsArticleFromRSS.setTitle(cachedArticle.getTitle());
        newsArticleFromRSS.setUrl(cachedArticle.getUrl());
        newsArticleFromRSS.setPreview(cachedArticle.getPreview());
        newsArticleFromRSS.setMediaURL(cachedArticle.getMediaURL());

        return newsArticleFromRSS;
    }

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public CachedArticle() {

    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = (author == null) ? "" : author ;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title ;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = (preview == null) ? "" : preview ;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = (mediaURL == null) ? "" : mediaURL ;
    }

    public Date getDateFetched() {
        return dateFetched;
    }

    public void setDateFetched(Date dateFetched) {
        this.dateFetched = dateFetched;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
