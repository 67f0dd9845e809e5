/*
 * Lets the user pick an event category and optionally a single date, then returns the choice to
 * the calling screen as a result. onCreate restores any earlier choice from the intent extras and
 * starts a FetchDataTask for the calendar's categories, with this activity as the handler.
 * handleResponse then fills the spinner with a synthetic "All events" entry first and shows the
 * stored date. The radio-button and date-picker callbacks update selectedCategory and
 * selectedDate, and onDoneButtonTapped packs them into extras keyed by the Parcels names.
 */
package com.caldara.tapwrench;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldara.tapwrench.models.EventCategory;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsSettingsActivity extends BaseActivity implements FetchDataHandler {
    public final static int REQUEST_CODE_EVENTS_SETTINGS = 2;
    /**
     * Id given to the synthetic "All events" category; onDoneButtonTapped treats a selection with
     * this id as no category filter.
     */
    public final static int ALL_CATEGORIES_ID = -1;
    private ModuleConfig config;
    /**
     * Starts as the category passed in, if any; the spinner listener overwrites it with whichever
     * entry is picked.
     */
    private EventCategory selectedCategory;
    /**
     * Null means no date filter; set from the extra, cleared by the all-events radio button and
     * set by the date picker.
     */
    private Date selectedDate;
    private List<EventCategory> categories;
    private SimpleDateFormat dateFormat;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.events_settings);
        
        Bundle extras = getIntent().getExtras();
        this.config = extras.getParcelable(Parcels.APP_MODULE.toString());
        if (extras.containsKey(Parcels.SELECTED_EVENT_CATEGORY.toString())) {
        	this.selectedCategory = extras.getParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString());
        }
        if (extras.containsKey(Parcels.SELECTED_EVENT_DATE.toString())) {
        	// The date travels as epoch milliseconds in a long extra, the same form
        	// onDoneButtonTapped writes.
        	this.selectedDate = new Date(extras.getLong(Parcels.SELECTED_EVENT_DATE.toString()));
        }
        // A fixed US locale keeps weekday and month names in the label in English whatever the
        // device locale.
        this.dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        
        AppConfig.load(this);
        String siteURL = AppConfig.getSiteURL();
        String base = AppConfig.getAPIBase();
        // The page part ID is narrowed to int and widened back to long, so it is formatted with %d
        // into the categories URL.
        long pagePartId = config.pagePartID.intValue();
        String apiKey = AppConfig.getAPIKey();
        // Same categories endpoint as EventsService.retrieveCategories, but the key comes from
        // AppConfig, and no ignored-category filtering is applied to the result.
        String urlString = String.format(Locale.US, "%s%s/calendars/%d/categories.json?api_key=%s", siteURL, base, pagePartId, apiKey);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(extras.getString("title") + " Settings");
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
        
        // Indeterminate progress dialog, handed to FetchDataTask together with this activity as
        // the response handler.
        ProgressDialog progress = ProgressDialog.show(this, null, "Loading...", true);
        
        FetchDataTask fetchDataTask = new FetchDataTask(this, progress);
        fetchDataTask.execute(urlString);
    }
    
    @Override
    public void handleResponse(Object response) {
        // Rebuilt on each response, so spinner positions map one-to-one onto these indices.
        this.categories = new ArrayList<EventCategory>();
        
        // Add an option for all events
        EventCategory allCategories = new EventCategory();
        // Added first, so "All events" is always position 0 and the fallback selection.
        allCategories.setId((long) ALL_CATEGORIES_ID);
        allCategories.setName("All events");
        this.categories.add(allCategories);
        
        // Parse and add response data
        JSONArray jsonArray = (JSONArray)response;
        
        // Entries that throw JSONException are skipped without logging, and the remaining ones are
        // still added.
        for(int i=0; i < jsonArray.length(); i++){
            
            JSONObject jsonObj;
            try {
                jsonObj = jsonArray.getJSONObject(i);
                EventCategory category = new EventCategory(jsonObj);
                this.categories.add(category);
            } catch (JSONException e) {
            }
        }
        
        // Stays 0, the "All events" entry, when nothing was passed in or no fetched category
        // equals it under EventCategory.equals; if several match, the last one wins.
        int selectedIndex = 0;
        String[] categoryNames = new String[this.categories.size()];
        for (int i = 0; i < this.categories.size(); i++) {
        	if (this.selectedCategory != null && this.categories.get(i).equals(this.selectedCategory)) {
        		selectedIndex = i;
        	}
        	categoryNames[i] = this.categories.get(i).getName();
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        Spinner spinner = (Spinner) findViewById(R.id.event_category_spinner);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		// Positions match indices in categories because categoryNames was filled in the
        		// same order.
        		EventsSettingsActivity.this.selectedCategory = EventsSettingsActivity.this.categories.get(position);
        	}
        	
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        		// Nothing to do
        	}
        });
        
        // Restores the date mode on screen when a date came in with the intent; otherwise the
        // layout's default radio state is left as is.
        if (this.selectedDate != null) {
        	((RadioButton)findViewById(R.id.show_selected_date_events_radio_button)).setChecked(true);
        	((TextView)findViewById(R.id.selected_date_label)).setText(this.dateFormat.format(this.selectedDate));
        }
    }
    
    // On show all events radio button tapped
    public void onShowAllEventsRadioButtonTapped(View view) {
    	// Only the date filter is cleared; the chosen category is kept.
    	this.selectedDate = null;
    }
    
    // On show selected date events radio button tapped
    public void onShowSelectedDateEventsRadioButtonTapped(View view) {
    	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    		// Starts from the current moment and overwrites only year, month and day, so the
	    		// stored date keeps the current time of day; monthOfYear is zero-based like
	    		// Calendar.MONTH, so it is set without adjustment.
	    		Calendar selected = Calendar.getInstance();
	    		selected.set(Calendar.YEAR, year);
	    		selected.set(Calendar.MONTH, monthOfYear);
	    		selected.set(Calendar.DATE, dayOfMonth);
	    		EventsSettingsActivity.this.selectedDate = selected.getTime(); 
	    		((TextView)findViewById(R.id.selected_date_label)).setText(dateFormat.format(selectedDate));
			}
    	};
    	// The picker always opens on today, not on a date chosen earlier.
    	Calendar selectedDateCal = Calendar.getInstance();
    	selectedDateCal.setTime(new Date());
    	int selectedYear = selectedDateCal.get(Calendar.YEAR);
    	int selectedMonth = selectedDateCal.get(Calendar.MONTH);
    	int selectedDay = selectedDateCal.get(Calendar.DAY_OF_MONTH);
    	DatePickerDialog datePicker = new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
    	datePicker.show();
    }
    
    public void onDoneButtonTapped(View view) {
    	Intent resultIntent = new Intent(this, EventsActivity.class);
    	
    	// With neither a category nor a date, the result intent carries no extras at all.
    	if (this.selectedCategory != null || this.selectedDate != null) {
	    	Bundle data = new Bundle();
	    	// The "All events" entry is not put, so the receiver gets no category extra, the same
	    	// as when no category was chosen.
	    	if (this.selectedCategory != null && this.selectedCategory.getId() != ALL_CATEGORIES_ID) {
	    		data.putParcelable(Parcels.SELECTED_EVENT_CATEGORY.toString(), this.selectedCategory);
	    	}
	    	if (this.selectedDate != null) {
	    		data.putLong(Parcels.SELECTED_EVENT_DATE.toString(), this.selectedDate.getTime());
	    	}
	    	
	    	resultIntent.putExtras(data);
    	}
    	
    	// RESULT_OK is set on every Done tap, even when the intent has no extras.
    	this.setResult(RESULT_OK, resultIntent);
    	this.finish();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {        
	    case android.R.id.home:
	        // Up navigation closes the screen without calling setResult, so the caller receives
	        // RESULT_CANCELED; with no break, control still reaches super.onOptionsItemSelected.
	        this.finish();
	    }

	    return super.onOptionsItemSelected(item);
	}
}
