/*
 * Fetches a calendar's categories and upcoming events from the site's JSON API and hands the
 * results to an EventsServiceListener. Each retrieve method builds a URL from siteURL, the API
 * base, the calendar ID and siteToken, then starts a FetchDataTask whose handler reads the
 * returned JSON array. Categories are filtered by name against ignoredCategories and delivered
 * straight away. Events go through ProcessResponseTask, which drops private or past ones on a
 * background thread, groups the rest by start date-time, and swaps the grouped map and sorted date
 * list into the shared fields before calling the listener. The four-argument constructor sets
 * siteURL, siteToken and listener, which both retrieve methods read.
 */
package com.caldara.tapwrench;

import android.os.AsyncTask;
import android.util.Log;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.models.cached.CachedEvent;
import com.caldara.tapwrench.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsService {
	/**
	 * Maps an event's exact start date-time to its events; each events response replaces it whole,
	 * and datesForEvents holds the same keys in ascending order.
	 */
	HashMap<Date, ArrayList<Event>> events;
	ArrayList<Date> datesForEvents;
	ArrayList<String> ignoredCategories;
	long calendarID;
	long siteID;
	EventsServiceListener listener;
	/**
	 * Defaults to false in the constructor, so isValidEvent rejects every event marked private
	 * unless this is set to true.
	 */
	boolean displayPrivateEvents;
	String siteToken;
	String siteURL;
	Comparator<Date> dateComparator;
	Comparator<Event> eventComparator;
	
	/**
	 * Natural Date order, the same as dateComparator: an earlier first date gives a negative
	 * result.
	 */
	public static int compareDateIndices(Date d1, Date d2) {
		return d1.compareTo(d2);
	}
	
	public EventsService(long calID) {
		calendarID = calID;
		datesForEvents = new ArrayList<Date>();
		ignoredCategories = new ArrayList<String>();
		events = new HashMap<Date, ArrayList<Event>>();
		displayPrivateEvents = false;
		dateComparator = new Comparator<Date>() {
			@Override
			public int compare(Date d1, Date d2) {
				return d1.compareTo(d2);
			}
		};
		// Puts all-day events before timed ones; two all-day events are ordered by subject
		// ignoring case, two timed events by start date-time and then by subject. For example, an
		// all-day event sorts ahead of one starting at 08:00, and two events both starting at
		// 09:00 fall back to alphabetical subject.
		eventComparator = new Comparator<Event>() {
			@Override
			public int compare(Event event1, Event event2) {
				int c = 0;
				if (event1.isAllDay && event2.isAllDay) {
					c = event1.getSubject().compareToIgnoreCase(event2.getSubject());
				}
				else if (event1.isAllDay) {
					c = -1;
				}
				else if (event2.isAllDay) {
					c = 1;
				}
				else {
					c = event1.getStartDateTime().compareTo(event2.getStartDateTime());
					if (c == 0) {
						c = event1.getSubject().compareToIgnoreCase(event2.getSubject());
					}
				}
				return c;
			}
		};
	}
	
	public EventsService(long calID, String siteToken, String siteURL, EventsServiceListener eventsListener) {
		// Chains to the one-argument constructor so the collections and comparators exist before
		// the remaining fields are set.
		this(calID);
		this.siteToken = siteToken;
		this.siteURL = siteURL;
		this.listener = eventsListener;
	}
	
	public void retrieveCategories() {
		String eventCategoriesUrlSuffix = "/calendars/" + this.calendarID + "/categories.json";
		String eventCategoriesUrlString = this.siteURL + AppConfig.getAPIBase() + eventCategoriesUrlSuffix + "?api_key=" + this.siteToken;

		EventsService service = this;
		// Runs when the fetch completes; a null response only logs, so the listener is not called
		// at all in that case.
		FetchDataHandler fetchHandler = new FetchDataHandler() {   
			@Override
			public void handleResponse(Object response) {
	            if (response != null){
	                Log.d("EventsService", "Response is: "+ response.toString());
	                JSONArray jsonArray = (JSONArray) response;
	                
	                ArrayList<EventCategory> categories = new ArrayList<EventCategory>();
	                // Create an object of objects representing categories
	                for (int j = 0; j < jsonArray.length(); j++){
	                    JSONObject jsonObj;
	                    try {
	                        // An entry that is not a JSON object, or that EventCategory rejects
	                        // with JSONException, is skipped, and the rest of the array is still
	                        // read.
	                        jsonObj = jsonArray.getJSONObject(j);
	                        EventCategory category = new EventCategory(jsonObj);
	                        categories.add(category);  
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	                
	                // Remove any categories whose names are listed in ignoredCategories
	                Iterator<EventCategory> iterator = categories.iterator();
	                // Uses the iterator's own remove so elements can be dropped while walking the
	                // list; the match is on getName with String equality, so it is exact and
	                // case-sensitive.
	                while (iterator.hasNext()) {
						if (ignoredCategories.contains(iterator.next().getName())) {
							iterator.remove();
						}
					}
	                
	                service.listener.categoriesResponseReceived(categories);
	            }     
	            else{
		            Log.d("EventsService", "Response is null");
	            }
			}    
		};   
	    FetchDataTask fetchTask = new FetchDataTask(fetchHandler);
	    fetchTask.execute(eventCategoriesUrlString);
	}
	
	public void retrieveEvents(long numberOfDays) {
		// numberOfDays is only passed as the days query parameter; locally, isValidEvent still
		// drops events before today.
		String eventsUrlString = this.siteURL + AppConfig.getAPIBase() + "/calendars/" + calendarID + "/events.json?api_key=" + this.siteToken + "&days=" + numberOfDays;
		// Copied into a final local so the anonymous handler, and then ProcessResponseTask,
		// receive the calendar ID as it was when the request started.
		final long pagePartId = this.calendarID;
		FetchDataHandler fetchHandler = new FetchDataHandler() {   
			@Override
			public void handleResponse(Object response) {
	            if (response != null){
	                Log.d("EventsService", "Response is: "+ response.toString());
	                JSONArray jsonArray = (JSONArray) response;
	                
	                // Parsing and caching run off the main thread in ProcessResponseTask; a new
	                // task is made per response because an AsyncTask can execute only once.
	                ProcessResponseTask processTask = new ProcessResponseTask(pagePartId);   
                    processTask.execute(jsonArray);
	            }     
	            else{
		            Log.d("EventsService", "Response is null");
	            }
			}    
		};   
	    FetchDataTask fetchTask = new FetchDataTask(fetchHandler);
	    fetchTask.execute(eventsUrlString);
	}
	
    private class ProcessResponseTask extends AsyncTask<JSONArray, Void, Void>{
        long pagePartId;
        // A fresh map and list for each response, built by doInBackground and swapped in whole
        // by onPostExecute. Results from an earlier response are replaced, not merged.
        HashMap<Date, ArrayList<Event>> eventsFromAPI = new HashMap<Date, ArrayList<Event>>();
        ArrayList<Date> datesFromAPI = new ArrayList<Date>();
        
        ProcessResponseTask(long pagePartId) {
            this.pagePartId = pagePartId;
        }
        
        @Override
        protected Void doInBackground(JSONArray... parameters) {
            JSONArray jsonArray = parameters[0];
            
            // Create an object of objects representing Events
            for (int j = 0; j < jsonArray.length(); j++){
                JSONObject jsonObj;
                try {
                    jsonObj = jsonArray.getJSONObject(j);
                    // A JSONException or ParseException for this entry drops just this event, and
                    // the loop continues with the next index.
                    Event event = new Event(jsonObj);
                    
                    // Only process events that are displayable and not in the past
                    if (isValidEvent(event)) {
                        // Cache event and it's categories
                        Log.d("EventsService", "Cache event and it's categories for " + event.getId());
                        // Passes the event with the calendar ID to CachedEvent; the returned value
                        // is not used here.
                        CachedEvent.getCachedEvent(event, pagePartId);
                        
                        // The grouping key is the full start date-time, so two events on the same
                        // day but at different times land under separate keys.
                        ArrayList<Event> eventsForDate = eventsFromAPI.get(event.getStartDateTime());
                        if (eventsForDate == null) {
                        	eventsForDate = new ArrayList<Event>();
                        }
                        
                        eventsForDate.add(event);
                        // Re-sorting after every insert keeps each list in eventComparator order;
                        // a key with k events is sorted k times.
                        Collections.sort(eventsForDate, eventComparator);
                        eventsFromAPI.put(event.getStartDateTime(), eventsForDate);
                        // Store dates for events
                        if (!datesFromAPI.contains(event.getStartDateTime())) {	                        
                        	datesFromAPI.add(event.getStartDateTime());
                        }
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            
            // Ascending order here is what the listener contract promises for the dates list.
            Collections.sort(datesFromAPI, dateComparator);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // On the main thread, so the fields are set and the listener is called there.
            events = eventsFromAPI;
            datesForEvents = datesFromAPI;
            
            // Hand the events and their sorted dates to the listener
            listener.eventsForDaysResponseReceived(events, datesForEvents);
        }
    }
    
    // Helper Methods
    
    /**
     * Determines whether an event is valid or not
     * @param event the event to check
     * @return true if the event may be shown and starts today or later
     */
    
    public boolean isValidEvent(Event event) throws ParseException {
        boolean isValid = false;
        
        // Set today's date
        Calendar calendar = Calendar.getInstance();
        // Midnight at the start of the current day in the default time zone, so an event that
        // started earlier today still counts as valid.
        Date today = this.dateWithoutTime(calendar.getTime());
        
        if (event.isPrivate && !displayPrivateEvents) {
            Log.d("EventsService", "Skipping private event");
        }
        else if (event.getStartDateTime() != null) {
            // An event without a start date-time stays invalid; otherwise, with now at 15:00, a
            // start at 08:00 today compares after today's 00:00 and passes, while any start
            // yesterday fails.
            isValid = event.getStartDateTime().compareTo(today) >= 0;
        }
        
        return isValid;
    }
    
    /**
     * returns the given date without time
     * @return the given date without time, or null if date is null
     */
    
    public Date dateWithoutTime(Date date) throws ParseException {
        if (date == null) {
            return null;
        }
        else {
		    // The pattern keeps only weekday, month, day and year, so formatting and re-parsing
		    // drops hours, minutes, seconds and milliseconds, giving midnight of that day in the
		    // default time zone and locale.
		    SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd yyyy");
		    
		    return dateFormat.parse(dateFormat.format(date));
        }
    }
    
}
