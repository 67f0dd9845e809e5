/*
 * Shows a paged list of event notes fetched as JSON. The host must assign config first, because
 * onActivityCreated reads it for the banner and title and then loads the first page. loadData
 * builds the page URL and starts a FetchDataTask behind a progress dialog. parseResponse merges
 * each page into one static list, clearing it on offset 0, skipping duplicates and sorting in
 * reverse order. Drawing the last row starts the next page, and tapping a row opens the detail
 * activity with the config and the note id.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.EventNote;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.EventNotesModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class EventNotesFragment extends JsonListFragment<EventNote> {
	// hold all of the notes in memory
	private static List<EventNote> notes = new ArrayList<EventNote>();
	private SimpleDateFormat dateFormatter;
	// other options
	private Boolean showDate;
	// track paging
	private final int refreshButtonId = 0; 
	private final long initialOffset = 0;
	/**
	 * Page size: each further request moves offset on by this amount, and auto-paging starts only
	 * once at least this many notes are cached.
	 */
	private final long initialLimit = 15;
	private long offset; 
	private long limit;
	/**
	 * Set to true before the first load and to false once the server returns an empty page;
	 * requestMoreNotes and auto-paging check it.
	 */
	private boolean hasMoreNotes;
	/**
	 * Must be assigned before onActivityCreated, which reads its options, title, URL parts and
	 * token.
	 */
	public EventNotesModuleConfig config;
	private final String TAG = "EventNotesFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater
				.inflate(R.layout.event_notes, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppConfig.load(getActivity());
		// set action bar buttons
		setHasOptionsMenu(true);
		// setup data formatter for date
		dateFormatter = new SimpleDateFormat("MMM-dd", Locale.US);
		// check options, set images that will be shown
		showDate = (Boolean) config.getOption("ShowDate", true);

		// set banner image
		ImageView banner = (ImageView) getActivity().findViewById(R.id.blog_banner);
		
		updateBannerImage(config, banner);

		// get a reference to the action bar so we can set the title
		ActionBar supportActionBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		supportActionBar.setTitle(config.title);
		
		
		// load some data
		this.hasMoreNotes = true;

		this.loadData(this.initialOffset, this.initialLimit);
	}

	private void loadData(long offset, long limit) {

		isLoading = true;
		// The stored offset lets parseResponse tell a first page (offset 0, list cleared) from a
		// later one.
		this.offset = offset;
		this.limit = limit;

		// Only the offset goes into the query. With part id 12, site id 3 and offset 15, the path
		// ends in "/pageparts/eventnotemodules/12/eventnotes/?token=…&siteId=3&offset=15".
		final String urlFormatString = "%s/pageparts/eventnotemodules/%d/eventnotes/?token=%s&siteId=%d&offset=%d";
		String baseUrl = config.getUrlForContent();
		long partid = config.pagePartID;
		long siteID = config.getSiteIDForContent();
		String token = config.getToken();
		String url = String.format(Locale.US, urlFormatString, baseUrl,
				partid, token, siteID, offset);
		this.setUrl(url);

		// The dialog is handed to FetchDataTask together with the list adapter.
		ProgressDialog loadingProgress = ProgressDialog.show(getActivity(),
				null, "Loading...", true);
		// do a fetch
		FetchDataTask task = new FetchDataTask(
				(JsonListAdapter) this.getListAdapter(), loadingProgress);
		task.execute(url);

	}

	protected void showAlert(String message) {
		Toast msg = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		msg.setGravity(Gravity.CENTER, 0, 0);
		msg.show();
	}

	public void onStart() {
		super.onStart();
		AppConfig.trackView(getActivity(), "EventNotes");
	}

	@Override
	protected List<EventNote> parseResponse(Object o) {
		if (o != null) {
			if (notes == null) {
				notes = new ArrayList<EventNote>();
			}
			// Offset 0 means a first load or a refresh, so earlier pages are dropped before the
			// new page is merged.
			if (this.offset == 0) {
				notes.clear();
			}
			try {
				JSONArray jsonArray = (JSONArray) o;
				// figure out if there is more data on the server
				if (jsonArray.length() == 0) {
					hasMoreNotes = false;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					EventNote note = new EventNote(
							jsonArray.getJSONObject(i), getActivity());
					// contains depends on EventNote's equals, so a note that has already arrived
					// is not added a second time.
					if (!notes.contains(note)) {
						notes.add(note);
					}
				}
				// sort the notes
				Collections.sort(notes,  Collections.reverseOrder());

			} catch (JSONException e) {
			}
		}
		// The shared list is returned even when o is null.
		return notes;
	}

	@Override
	protected View updateViewForDisplay(EventNote data, int row, View v,
			ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			v = inflater.inflate(R.layout.event_notes_list_item, null);

		}

		// parse apart date information
		String formattedDate = dateFormatter.format(data.getDate());
		// For "Mar-07", month is "Mar" (shown as "MAR") and day is "07".
		String month = formattedDate.split("-")[0];
		String day = formattedDate.split("-")[1];
		// configure date and time
		if (showDate) {
			// month and day
			TextView txtMonth = (TextView) v
					.findViewById(R.id.event_notes_list_month);
			txtMonth.setText(month.toUpperCase());

			TextView txtDay = (TextView) v
					.findViewById(R.id.event_notes_list_day);
			txtDay.setText(day);
		} else {
			// hide the date area
			(v.findViewById(R.id.event_notes_list_date))
					.setVisibility(View.GONE);
		}

		// set title
		TextView title = (TextView) v.findViewById(R.id.event_notes_list_title);
		title.setText(data.getTitle());
		// author
		String detail = data.getAuthor();
		TextView text = (TextView) v.findViewById(R.id.event_notes_list_detail);
		text.setText(detail);
		// note count
		String noteCountString = String.valueOf(data
				.getNoteCount(getActivity()));
		text = (TextView) v.findViewById(R.id.event_notes_count);
		text.setText(noteCountString);

		// deal with auto-paging
		if (hasMoreNotes
				&& (row == this.getCachedResults().size() - 1)
				&& this.getCachedResults().size() >= this.initialLimit) {
			this.requestMoreNotes();
		}
		return v;
	}

	public void requestMoreNotes() {
		// more data to get
		if (hasMoreNotes) {
			// The offset advances from its stored value by the page size: 0, then 15, then 30.
			this.offset += this.initialLimit;
			this.loadData(this.offset, this.initialLimit);
		}
	}

	@Override
	protected List<EventNote> getCachedResults() {
		return notes;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the shared list directly, so list rows must be in the same order as
		// notes.
		EventNote note = notes.get(position);
		Intent intent = new Intent(this.getActivity(),
				EventNoteDetailActivity.class);
		Bundle extras = new Bundle();
		// The detail activity gets the config as a parcel, plus the page-part id and the note's id
		// and title.
		extras.putParcelable(Parcels.CONFIG.toString(), config);
		extras.putInt("PPID", config.pagePartID);
		
		Log.d("TAG", "config: "+ Parcels.CONFIG.toString());
		
		extras.putLong(Parcels.EVENT_NOTE.toString(), note.getId());
		extras.putString("TITLE", note.getTitle());
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId,
				Menu.NONE, "Refresh");
		refreshButton.setIcon(R.drawable.ic_action_refresh);
		refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == refreshButtonId) {
			// A refresh restarts at offset 0, so parseResponse clears the list before merging.
			this.loadData(this.initialOffset, this.initialLimit);
		} else if (id == android.R.id.home) {
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
