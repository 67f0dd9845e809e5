package com.caldara.tapwrench;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives the results of EventsService requests.
 */
public interface EventsServiceListener {
	void categoriesResponseReceived(ArrayList<EventCategory> categories);
	/**
	 * Called on the main thread. The dates list holds the map's keys in ascending order.
	 */
	void eventsForDaysResponseReceived(HashMap<Date, ArrayList<Event>> events, ArrayList<Date> dates);
}
