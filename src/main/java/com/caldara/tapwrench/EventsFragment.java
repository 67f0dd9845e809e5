/*
 * Shows this module's upcoming calendar events as one list in which a date header row comes before
 * each day's events, loaded either from a local Realm cache or from a JSON feed. On each resume,
 * dataLoadingShouldBegin reads the cached events if none are held in memory. If the cache is empty
 * or stale it requests the feed, and parseResponse builds the list. Otherwise the valid cached
 * events are copied and filterData rebuilds the list. The settings screen returns category and
 * date filters through onActivityResult, list taps open event or series details, and an optional
 * banner advertisement is shown.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.Advertisement;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.models.EventSeries;
import com.caldara.tapwrench.models.cached.CachedEvent;
import com.caldara.tapwrench.util.AdvertisingDataHandler;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.EventsModuleConfig;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BannerAdvertisementHandler so that AdvertisingDataHandler can hand a loaded ad back
 * through showAdvertisement.
 */
public class EventsFragment extends JsonListFragment<Event> implements BannerAdvertisementHandler {

    /**
     * Static, so every instance of this fragment shares it. filterData and parseResponse clear and
     * refill it in place, and getCachedResults returns this same list. It holds header rows and
     * real events interleaved in display order.
     */
    protected static List<Event> events = new ArrayList<Event>();
    public EventsModuleConfig config;
    public Location currentLocation;
    /**
     * Menu item ids passed to menu.add and compared in onOptionsItemSelected.
     */
    private final int refreshButtonId = 0;
    private final int settingsButtonId = 1;
    /**
     * Shared scratch calendar; each day-truncation in filterData and parseResponse overwrites its
     * time.
     */
    private Calendar calendar;
    /**
     * lastDate is the midnight of the most recent header added and is reset to null before every
     * rebuild, so the first kept event always gets a header. A null selectedDate means no date
     * filter; a set one also changes the feed URL.
     */
    private Date lastDate, selectedDate;
    private ProgressDialog progressDialog;
    protected Boolean useDarkIcons = false;
    protected Boolean showSearch = false;
    /**
     * Events read from Realm for this module, sorted by start time; reloaded only when this list
     * is empty.
     */
    protected ArrayList<Event> cachedEvents = new ArrayList<Event>();

    /**
     * Null means events of every category are shown.
     */
    private EventCategory eventCategoryFilter;

    //date formatters
    private SimpleDateFormat longDateFormat;
    /**
     * updateViewForDisplay splits longDateFormat output on spaces and picks tokens by index, so
     * changing its pattern changes what those indices hold.
     */
    private SimpleDateFormat shortDateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.events, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Log.d("EventsFragment", "onActivityCreated");
        //configure our dates
        calendar = Calendar.getInstance();
        // Locale.US keeps the day and month names and the AM/PM marker as single space-separated
        // tokens.
        longDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy h:mm a", Locale.US);
        shortDateFormat = new SimpleDateFormat("MMMMM d, yyyy", Locale.US);

        ImageView banner = (ImageView) getActivity().findViewById(R.id.events_banner);
        // A config set on the field before this point is kept; otherwise the application's current
        // module is used.
        if(config ==null) config = (EventsModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();
        updateBannerImage(config, banner);

        // An adManagerID of 0 means no advertising is requested and the banner view is left as is.
        if (config.adManagerID != 0) {
            new AdvertisingDataHandler(getActivity(), config.adManagerID)
                    .loadAdvertising(EventsFragment.this);
        }

        // A missing UseDarkIcons or ShowSearchBox key is treated as false.
        setUseDarkIcons(config.config.get("UseDarkIcons") != null ? (boolean)config.config.get("UseDarkIcons") : false);
        showSearch = (config.config.get("ShowSearchBox") != null && (boolean) config.config.get("ShowSearchBox"));
        ActionBar actionbar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionbar.setTitle(config.title);

        //cache refresh timeout, in seconds
        refreshCacheTimeInterval = 86400;
    }


    @Override
    public void onStart() {
        super.onStart();
        AppConfig.trackView(getActivity(), "Events");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("EventsFragment", "onResume");
        // The dialog opened here is closed by didEndRetrievingData when the list is rebuilt, or by
        // onPause.
        showProgressDialog();
        dataLoadingShouldBegin();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("EventsFragment", "onHiddenChanged");
            // Makes the list visible again and redraws it from the shared events list when the
            // fragment is shown.
            getActivity().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {

        // The request code is the one settingsButtonTapped starts the settings screen with.
        if (requestCode == EventsSettingsActivity.REQUEST_CODE_EVENTS_SETTINGS && resultcode == Activity.RESULT_OK) {
            // Clearing lastDate makes the next rebuild start a new header sequence.
            lastDate = null;
            // Builds the filter label, for example "Showing all events" with no filters, or a
            // category name plus " events on " and the short date when both filters are set.
            StringBuilder filterMessage = new StringBuilder("Showing ");
            Bundle bundle = data.getExtras();

            //see if we have a category
            if(bundle.containsKey(Parcels.SELECTED_EVENT_CATEGORY.toString())){
                eventCategoryFilter= bundle.getParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString());
                filterMessage.append(eventCategoryFilter.getName()).append(" events");

            }else{
                eventCategoryFilter = null;
                filterMessage.append("all events");
            }

            //check the time criteria
            if(bundle.containsKey(Parcels.SELECTED_EVENT_DATE.toString())){
                 //pick our date
                selectedDate = new Date(bundle.getLong(Parcels.SELECTED_EVENT_DATE.toString()));
                filterMessage.append(" on ").append(shortDateFormat.format(selectedDate));
            }else{
                selectedDate = null;
            }

            ((TextView)getActivity().findViewById(R.id.events_filter)).setText(filterMessage.toString());
            // With a fresh cache this refilters cached events with the new filters; with a stale
            // one the feed URL is built from the new selectedDate.
            dataLoadingShouldBegin();
        }
    }

    /**
     * Marker subclass for header rows: instanceof checks in updateViewForDisplay and
     * onListItemClick tell headers from events, and its start time is the event's start truncated
     * to midnight.
     */
    private class EventSection extends Event {

        public EventSection(Event event) {
            super(event);
        }

        public EventSection(JSONObject entry){
            super(entry);
        }

        public EventSection(Parcel p){
            super(p);
        }
    }

    public void setUseDarkIcons(Boolean useDarkIcons) {
        this.useDarkIcons = useDarkIcons;
    }

//CACHED RESULTS

    private void getCachedEvents() {
        // Only events of this module whose start is at or after the current instant are read,
        // ordered by start time so headers group by day.
        Realm realm = Realm.getDefaultInstance();
        Date today = new Date();
        RealmResults<CachedEvent> results = realm.where(CachedEvent.class)
                .equalTo("pagePartId", config.getId())
                .greaterThanOrEqualTo("startDateTime", today)
                .findAll()
                .sort("startDateTime");
        Log.d("EventsFragment", "loaded from cache " + results.size() + " results");
        // Cleared first so a repeated call does not duplicate entries.
        cachedEvents.clear();
        for (int i = 0; i < results.size(); i++) {
            cachedEvents.add(CachedEvent.getEvent(results.get(i)));
        }

        Log.d("EventsFragment", "loaded from cache: " + cachedEvents.size() + " cachedEvents");
    }

    private void loadDataFromCache() {
        // Rebuilds the shared list from the cache; an event whose isValid check throws
        // ParseException is skipped after printing the trace.
        events.clear();
        for (Event e : cachedEvents) {
            try {
                if (e.isValid()) {
                    events.add(e);
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        Log.d("EventsFragment", "loaded from cached: " + events.size() + " valid events");
    }

    /**
     * Maximum cache age in seconds, set in onActivityCreated.
     */
    double refreshCacheTimeInterval;

    /**
     * Computes the age in whole seconds, with integer division truncating, and expires only when
     * it is strictly greater than the interval. For example, 86400.9 seconds becomes 86400 and is
     * not expired, while 86401 is expired.
     */
    private boolean fetchDateHasExpired(Date dateFetched) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();

        long fetchedMillis = dateFetched.getTime();
        long nowMillis = now.getTime();

        long diff = nowMillis - fetchedMillis;
        long diffSeconds = diff / 1000;

        return diffSeconds > refreshCacheTimeInterval;
    }

    /**
     * Only the last cached event, the one with the latest start, has its fetch time checked; an
     * empty cache always counts as expired.
     */
    private boolean cacheHasExpired() {
        int count = cachedEvents.size();

        return count == 0 || fetchDateHasExpired(cachedEvents.get(count - 1).getDateFetched());
    }

    /**
     * Realm is read only when the in-memory cache is empty; later calls reuse the list already
     * loaded.
     */
    private void dataLoadingShouldBegin(){
        //lets check for cache, we always should have cache
        if(cachedEvents.size()==0){
            getCachedEvents();
        }

        //now, check to see if it is "expired"
        if(cacheHasExpired()){
            Log.d("EventsFragment", "Will load from feed");
            loadDataFromFeed();
        }else{
            loadDataFromCache();
            filterData();
        }
    }

    protected void filterData(){
        // Copied because the shared list is cleared and then refilled from this copy.
        List<Event> unfilteredEvents = new ArrayList<Event>(events);
        ArrayList<Integer> favorites = Event.getFavorites(getActivity());
        events.clear();
        lastDate = null;
        for (Event event : unfilteredEvents) {
            // Events without a start time are dropped.
            if (event.getStartDateTime() != null){

                if(eventCategoryFilter != null){
                    if(!event.getCategories().contains(eventCategoryFilter)) continue;
                }

                if(selectedDate != null){
                    if(!event.occursOnDate(selectedDate)) continue;
                }
                //set the time to zero
                calendar.setTime(event.getStartDateTime());
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.AM_PM, Calendar.AM);
                Date truncatedDate = calendar.getTime();

                // Event ids are cast to int to match the stored favorite ids.
                if (config.favoritesOnly && !favorites.contains((int) event.getId())) continue;

                //add the header if we need to
                if (lastDate == null || !truncatedDate.equals(lastDate)) {
                    lastDate = truncatedDate;
                    EventSection section = new EventSection(event);
                    section.setStartDateTime(truncatedDate);
                    events.add(section);
                }

                events.add(event);
            }
        }

        if (events.size() == 0) {
            Toast toast = Toast.makeText(getActivity(), "No events found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Notifies the adapter and closes the progress dialog for both the cache and the feed
        // path.
        didEndRetrievingData();
    }

    protected void didEndRetrievingData(){
        adapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    //PULL THE DATA FROM THE FEED AND CREATE THE DATA MODEL
    private void loadDataFromFeed(){
        // The request runs through JsonListFragment, and its response comes back through
        // parseResponse.
        setUrl(getServiceUrl());
        loadData(false);
    }

    private String getServiceUrl() {
        AppConfig.load(getActivity());
        String siteURL = AppConfig.getSiteURL();
        String feedBase = AppConfig.getAPIBase();
        String apiKey = AppConfig.getAPIKey();
        long calendarID = config.pagePartID;
        long numOfDays = config.numOfDays;

        // The feed asks for numOfDays days ahead by default. With a selected date it passes start
        // and end as yyyyMMdd for that day and the next. Calendar months are zero-based, hence the
        // +1, and add rolls the end over month and year boundaries.
        String url = String.format(Locale.US, "%s%s/calendars/%d/events.json?api_key=%s", siteURL, feedBase, calendarID, apiKey);
        // Logs the URL with the key masked.
        Log.v("SERVICE_URL", url.replace("api_key=" + apiKey, "api_key=***"));
        if (selectedDate == null) {
            url += "&days=" + numOfDays;
        } else {
            Calendar calendar = GregorianCalendar.getInstance();

            calendar.setTime(selectedDate);
            String start = String.format(Locale.US, "%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            calendar.add(Calendar.DATE, 1);
            String end = String.format(Locale.US, "%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            url += "&start=" + start + "&end=" + end;
        }

        return url;
    }

    @Override
    protected List<Event> parseResponse(Object response) {
        ArrayList<Integer> favorites = Event.getFavorites(getActivity());
        events.clear();
        lastDate = null;
        try {
            JSONArray entries = (JSONArray) response;
            if (entries == null) {
                Toast toast = Toast.makeText(getActivity(), "Sorry, we're having a problem retrieving events. Please refresh to try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                loadDataFromCache();
                filterData();
                return events;
            }

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                Event entryEvent = new Event(entry);

                //cache the event
                CachedEvent.getCachedEvent(entryEvent, config.pagePartID);

                if (entryEvent.getStartDateTime() != null) {
                    // Filter by whatever criteria we need to filter by
                    if(selectedDate != null){
                        if(!entryEvent.occursOnDate(selectedDate)) continue;
                    }

                    if(eventCategoryFilter != null){
                        if(!entryEvent.getCategories().contains(eventCategoryFilter)) continue;
                    }

                    calendar.setTime(entryEvent.getStartDateTime());
                    calendar.set(Calendar.HOUR, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                    Date truncatedDate = calendar.getTime();

                    if (config.favoritesOnly && !favorites.contains((int) entryEvent.getId())) continue;

                    if (lastDate == null || !truncatedDate.equals(lastDate)) {
                        lastDate = truncatedDate;
                        EventSection section = new EventSection(entry);
                        section.setStartDateTime(truncatedDate);
                        events.add(section);
                    }

                    events.add(entryEvent);
                }
            }
        } catch (JSONException e) {
        }


        if (events.size() == 0) {
            dismissProgressDialog();
            Toast toast = Toast.makeText(getActivity(), "No events found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        didEndRetrievingData();

        return events;
    }

    @Override
    protected View updateViewForDisplay(Event data, int row, View view, ViewGroup viewGroup) {
        // Splits the long format into weekday, month, day, year, time and marker tokens. Headers
        // show the first four, and event rows show the time, dropping ":00" minutes so that "7:00
        // PM" becomes "7 PM" while "7:30 PM" stays.
        String eventDate = longDateFormat.format(data.getStartDateTime());
        String[] components = eventDate.split(" ");
        String dateOutput;
        if (data instanceof EventSection) {
            // A recycled view is reused only if its root id matches the needed layout; otherwise a
            // new row is inflated.
            if (view == null || view.getId() != R.id.section_layout) {
                view = getActivity().getLayoutInflater()
                        .inflate(R.layout.section, null);
            }
            dateOutput = components[0] + " " + components[1] + " " + components[2] + " " + components[3];
            ((TextView) view.findViewById(R.id.section_label))
                    .setText(dateOutput);
        } else {
            if (view == null || view.getId() != R.id.events_list_layout) {
                view = getActivity().getLayoutInflater()
                        .inflate(R.layout.events_list, null);
            }
            String[] timeComponents = components[4].split(":");
            String amPmMarker = components[5];
            dateOutput = timeComponents[0] + (timeComponents[1].equals("00") ? "" : ":" + timeComponents[1]) + " " + amPmMarker;
            ((TextView) view.findViewById(R.id.events_list_time))
                    .setText(dateOutput);
            ((TextView) view.findViewById(R.id.events_list_title))
                    .setText(data.getSubject());
            // Removes HTML tags and trims; a missing or blank location clears the detail text.
            String eventLocation = data.getLocationText() != null ? data.getLocationText().replaceAll("<[^>]*>", "").trim() : null;
            if (eventLocation != null && eventLocation.length() > 0) {
                ((TextView) view.findViewById(R.id.events_list_detail))
                        .setText(eventLocation);
            } else {
                //clear any location left over from a recycled row
                ((TextView) view.findViewById(R.id.events_list_detail))
                        .setText("");
            }
        }

        return view;
    }

    @Override
    protected List<Event> getCachedResults() {
        // Returns the shared list itself, not a copy.
        return events;
    }

    public void setCurrentUserLocation(Location location) {
        currentLocation = location;
    }

    public void getSeriesDetailsForEvent(Event event) {
        AppConfig.load(getActivity());
        String siteURL = AppConfig.getSiteURL();
        String apiKey = AppConfig.getAPIKey();

        // Builds the series URL from the site URL and a fixed API path rather than the configured
        // feed base.
        int seriesID = event.eventSeriesID;
        String url = String.format(Locale.US, "%s/swx/api/v1/calendars/%d/series/%d.json?api_key=%s",
                siteURL, config.pagePartID, seriesID, apiKey);

        Log.v("SERVICE_URL", url.replace("api_key=" + apiKey, "api_key=***"));

        EventSeriesDetailsLoader seriesHandler = new EventSeriesDetailsLoader(getActivity());
        seriesHandler.loadData(url);
    }

    /**
     * Fetches one series as JSON on a FetchDataTask. handleResponse parses the result and opens
     * the detail screen only if a series was built; a null response only shows a toast.
     */
    public class EventSeriesDetailsLoader implements FetchDataHandler {
        private EventSeries series;
        private Context context;

        public EventSeriesDetailsLoader(Context context) {
            this.context = context;
        }

        public void loadData(String url) {
            FetchDataTask dataTask = new FetchDataTask(context , this);
            dataTask.execute(url);
        }

        @Override
        public void handleResponse(Object response) {
            parseResponse(response);
            if (series != null) showDetailsForSeries(series);
        }

        protected void parseResponse(Object response) {
            JSONObject details = (JSONObject) response;
            if (details == null) {
                Toast toast = Toast.makeText(context, "Sorry, we're having a problem retrieving the details for this view. Please refresh to try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Log.v("SERIES", details.toString());
                series = new EventSeries(details);
            }
        }
    }

    public void showDetailsForSeries(EventSeries series) {
        // Clears the inherited loading flag before opening the series screen.
        isLoading = false;
        Intent detailIntent = new Intent(getActivity(), EventSeriesDetailActivity.class);
        Bundle b = new Bundle();
        b.putParcelable(Parcels.EVENT_SERIES.toString(), series);
        detailIntent.putExtras(b);
        startActivity(detailIntent);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The position indexes the shared list directly, so header rows count as positions; taps
        // on them do nothing.
        Event selectedEvent = events.get(position);

        if (!(selectedEvent instanceof EventSection)) {
            // The module's detailType decides between the event detail screen and a series lookup.
            if (config.detailType == EventsModuleConfig.DETAIL_TYPE_EVENT) {
                //use a normal event details view
                Intent detailIntent = new Intent(getActivity(), EventDetailActivity.class);
                Bundle b = new Bundle();
                b.putParcelable(Parcels.EVENT.toString(), selectedEvent);
                b.putBoolean(Parcels.EVENT_USE_MASTER_CSS.toString(), config.useMasterCSS);
                detailIntent.putExtras(b);
                startActivity(detailIntent);
            } else {
                getSeriesDetailsForEvent(selectedEvent);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        int refreshIcon = R.drawable.ic_action_refresh;
        int settingsIcon = R.drawable.ic_action_settings;
        // Only the refresh icon differs; the settings icon is the same drawable in both cases.
        if (useDarkIcons) {
            refreshIcon = R.drawable.ic_action_refresh_dark;
            settingsIcon = R.drawable.ic_action_settings;
        }

        MenuItem refresh = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refresh.setIcon(refreshIcon);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The settings item is added only when the module enables it.
        if (config.settingsEnabled) {
            MenuItem settings = menu.add(Menu.NONE, settingsButtonId, Menu.NONE, "Settings");
            settings.setIcon(settingsIcon);
            settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == refreshButtonId) {
            // Refresh always goes to the feed, whatever the cache's age.
            loadDataFromFeed();
        } else if (id == settingsButtonId) {
            settingsButtonTapped();
        } else if (id == android.R.id.home){
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void settingsButtonTapped() {
        Intent settingsIntent = new Intent(getActivity(), EventsSettingsActivity.class);
        Bundle b = new Bundle();
        // The current filters are passed so the settings screen can start from them. Its result
        // returns to onActivityResult under the same request code.
        b.putParcelable(Parcels.APP_MODULE.toString(), config);
        if(eventCategoryFilter!=null) b.putParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString(), eventCategoryFilter);
        if(selectedDate != null) b.putLong(Parcels.SELECTED_EVENT_DATE.toString(), selectedDate.getTime());
        b.putString("title", config.title);
        settingsIntent.putExtras(b);
        startActivityForResult(settingsIntent, EventsSettingsActivity.REQUEST_CODE_EVENTS_SETTINGS);
    }

    @Override
    public void showAdvertisement(final Advertisement advertisement) {
        Log.v("AD", advertisement.toString());
        ImageButton adView = (ImageButton) getActivity().findViewById(R.id.adBannerImageView);

        // A null or empty image key hides the banner. Otherwise the image is loaded into the
        // button, and a tap opens the ad's URL with ACTION_VIEW.
        if (advertisement.imageFileKey != null && !advertisement.imageFileKey.equals("")) {
            String url = String.format(Locale.US, "%s/assets/%d/12_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), advertisement.imageFileKey);
            Log.v("AD", url);
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .into(adView);
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent adViewIntent = new Intent(Intent.ACTION_VIEW);
                    adViewIntent.setData(Uri.parse(advertisement.url));
                    startActivity(adViewIntent);

                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no dialog is showing.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        // Any earlier dialog is dismissed before a new one is created, so each resume leaves only
        // one on screen. The new dialog is indeterminate and can be cancelled.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    }
}
