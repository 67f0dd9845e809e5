/*
 * Converts Event objects into Realm rows of CachedEvent and back again. getCachedEvent copies the
 * event's fields and builds a key from the id and start time. It saves each category through
 * CachedEventCategory first, then in one transaction carries location data over from a stored row
 * with the same id and writes the result with copyToRealmOrUpdate. getEvent does the reverse
 * mapping and rebuilds EventCategory objects through CachedEventCategory.getEventCategory. Setters
 * for the @Required string fields turn null into an empty string, so a save never carries null
 * there.
 */
package com.caldara.tapwrench.models.cached;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CachedEvent extends RealmObject {

    /**
     * Key of the form id_startDateTime, so two rows with the same id but different start times are
     * stored side by side instead of overwriting each other.
     */
    @PrimaryKey
    @Required
    private String eventPK;
    private long id;
    private long pagePartId;
    @Required
    private String subject;
    @Required
    private String detail;
    @Required
    private String locationText;
    /**
     * A latitude of 0 is read by getCachedEvent as "no location known", and that decides whether a
     * stored row's location data is reused.
     */
    private double latitude = 0;
    private double longitude = 0;
    @Required
    private String state;
    private double distanceInMiles = 0;
    @Required
    private Date startDateTime;
    @Required
    private Date endDateTime;
    @Required
    private Date dateFetched;
    @Required
    private String recurrenceRule;
    private int eventSeriesID;
    private boolean isAllDay;
    private boolean isPrivate;

    /**
     * Filled from the event's categories on each save; each element is also written to its own
     * CachedEventCategory row before this object is saved.
     */
    private RealmList<CachedEventCategory> categories;


    /**
     * Builds a cached copy of the event, persists it, and returns the unmanaged instance built
     * here rather than the managed copy that copyToRealmOrUpdate produces, so later setter calls
     * on the result do not change the stored row.
     */
    public static CachedEvent getCachedEvent(Event eventToSave, long pagePartId) {
        CachedEvent cachedEvent = new CachedEvent();
        cachedEvent.setId(eventToSave.getId());
        cachedEvent.setPagePartId(pagePartId);

        cachedEvent.setSubject(eventToSave.getSubject());
        cachedEvent.setDetail(eventToSave.getDetail());
        cachedEvent.setLocationText(eventToSave.getLocationText());
        cachedEvent.setStartDateTime(eventToSave.getStartDateTime());
        cachedEvent.setEndDateTime(eventToSave.getEndDateTime());
        cachedEvent.setRecurrenceRule(eventToSave.getRecurrenceRule());
        cachedEvent.setIsAllDay(eventToSave.isAllDay);
        cachedEvent.setIsPrivate(eventToSave.isPrivate);
        cachedEvent.setEventSeriesID(eventToSave.eventSeriesID);
        cachedEvent.setDateFetched(Calendar.getInstance().getTime()); // set every time it is saved

        //create a unique key from id_startDateTime.
        String pk = cachedEvent.getId() + "_" + cachedEvent.getStartDateTime();
        // For example, id 42 gives "42_" followed by the start date's Date.toString() text; a null
        // start date would give "42_null".
        cachedEvent.setEventPK(pk);

        //convert categories generate cached object
        RealmList<CachedEventCategory> cachedCategories = new RealmList<>();

        // Each category is saved in its own transaction inside getCachedEventCategory. This must
        // finish before beginTransaction below, because Realm throws if beginTransaction is called
        // on a thread already inside a write transaction.
        for (EventCategory category : eventToSave.getCategories()) {
            CachedEventCategory cachedCategory = CachedEventCategory.getCachedEventCategory(category);
            cachedCategories.add(cachedCategory);
        }
        cachedEvent.setCategories(cachedCategories);

        Realm realmDb = Realm.getDefaultInstance();
        realmDb.beginTransaction();
        //check for existing event to get location.
        CachedEvent existingObj = realmDb.where(CachedEvent.class).equalTo("id",eventToSave.getId()).findFirst();
        // The lookup above matches on id rather than eventPK, so location data from any stored row
        // with that id is reused; findFirst yields null when there is none. State starts as empty
        // so it is never null when nothing is copied.
        cachedEvent.setState("");
        // A stored latitude of exactly 0 counts as unset, so longitude, state and distance are
        // then left at their defaults as well.
        if(existingObj!=null && existingObj.getLatitude()!=0) {
                cachedEvent.setLatitude(existingObj.getLatitude());
                cachedEvent.setLongitude(existingObj.getLongitude());
                cachedEvent.setState(existingObj.getState());
                cachedEvent.setDistanceInMiles(existingObj.getDistanceInMiles());
        }
        //save to db.
        realmDb.copyToRealmOrUpdate(cachedEvent);
        // Commit happens before close. Each getDefaultInstance call must be paired with its own
        // close, or Realm keeps the instance open.
        realmDb.commitTransaction();
        realmDb.close();
        return cachedEvent;
    }

    /**
     * Maps the stored row back to an Event. eventPK and pagePartId are not carried over;
     * categories are converted one at a time in list order.
     */
    public static Event getEvent(CachedEvent cachedEvent) {
        Event event = new Event();
        event.setId(cachedEvent.getId());
        event.setSubject(cachedEvent.getSubject());
        event.setDetail(cachedEvent.getDetail());
        event.setLocationText(cachedEvent.getLocationText());
        event.setRecurrenceRule(cachedEvent.getRecurrenceRule());
        event.setStartDateTime(cachedEvent.getStartDateTime());
        event.setEndDateTime(cachedEvent.getEndDateTime());
        event.setState(cachedEvent.getState());
        event.setLatitude(cachedEvent.getLatitude());
        event.setLongitude(cachedEvent.getLongitude());
        event.setDistanceInMiles(cachedEvent.getDistanceInMiles());
        event.isPrivate = cachedEvent.getIsPrivate();
        event.isAllDay = cachedEvent.getIsAllDay();
        event.eventSeriesID = cachedEvent.getEventSeriesID();
        event.setDateFetched(cachedEvent.getDateFetched());


        //convert cached categories back to event categories
        List<EventCategory> convertedCategories = new ArrayList<>();

        for (CachedEventCategory cachedCategory : cachedEvent.getCategories()) {
            EventCategory category = CachedEventCategory.getEventCategory(cachedCategory);
            convertedCategories.add(category);
        }
        event.setCategories(convertedCategories);

        return event;
    }

    //region - Setters
    public void setEventPK(String eventPK) {
        this.eventPK = eventPK;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPagePartId(long pagePartId) {
        this.pagePartId = pagePartId;
    }

    public void setSubject(String subject) {
        // Null becomes an empty string because the field is @Required and Realm rejects a null
        // there on save.
        this.subject = (subject == null) ? "" : subject;
    }

    public void setDetail(String detail) {
        this.detail = (detail == null) ? "" : detail;

    }

    public void setLocationText(String locationText) {
        this.locationText = (locationText == null) ? "" : locationText;

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setState(String state) {
        this.state = (state == null) ? "" : state;
    }

    public void setDistanceInMiles(double distanceInMile) {
        this.distanceInMiles = distanceInMile;
    }

    /**
     * Unlike the string setters, dates are stored exactly as given, with no substitute for null.
     */
    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setDateFetched(Date dateFetched) {
        this.dateFetched = dateFetched;
    }

    public void setRecurrenceRule(String recurrenceRule) {
        this.recurrenceRule = (recurrenceRule == null) ? "" : recurrenceRule;
    }

    public void setEventSeriesID(int eventSeriesID) {
        this.eventSeriesID = eventSeriesID;
    }

    public void setIsAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * The list is stored by reference; getCachedEvent always passes a freshly built list.
     */
    public void setCategories(RealmList<CachedEventCategory> categories) {
        this.categories = categories;
    }

    //endregion

    //region - Getters
    public String getEventPK() {
        return eventPK;
    }

    public long getId() {
        return id;
    }

    public long getPagePartId() {
        return pagePartId;
    }

    public String getSubject() {
        return subject;
    }

    public String getDetail() {
        return detail;
    }

    public String getLocationText() {
        return locationText;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public double getDistanceInMiles() {
        return distanceInMiles;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public Date getDateFetched() {
        return dateFetched;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public boolean getIsAllDay() {
        return isAllDay;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public int getEventSeriesID() {
        return eventSeriesID;
    }

    public RealmList<CachedEventCategory> getCategories() {
        return categories;
    }

    //endregion
}
