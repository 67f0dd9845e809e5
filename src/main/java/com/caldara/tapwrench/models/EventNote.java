/*
 * Represents one note attached to an event, parsed from a JSON record or rebuilt from a Parcel,
 * and ordered by its date through compareTo. getNoteCount reads a JSON array saved in
 * SharedPreferences under a key built from the note id and returns its length; nothing in this
 * class writes that array.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class EventNote extends Model implements Comparable<EventNote> {
	private static final String SHARED_PREFERENCES = "EventNotes";
	/**
	 * Prefix joined with the note id to form the preference key; id 42 gives "NoteId42".
	 */
	private final String KEY_EVENT_NOTE_ID = "NoteId";
	public static final String TITLE = "TITLE";
	private String title;
	private String description;
	private Date date;
	private String author;
	private List<EventNoteContent> eventNoteContent;
	
	/**
	 * Set only by the JSON constructor. It is not parcelled, so it is null after unparcelling.
	 */
	private Context context;
	
	public EventNote() {
		super();
		// Both data constructors start with this(), so the content list exists before they append
		// to it.
		this.eventNoteContent = new ArrayList<EventNoteContent>();
	}
	
	public EventNote(JSONObject data, Context context) {
		this();
		
		try {
			this.context = context;
			
			// A missing or mistyped key ends parsing in the silent catch below. Fields already
			// read stay set, the rest keep their defaults, and the content list may be only partly
			// filled.
			this.id = data.getLong("EventNoteId");
			this.title = data.getString("Title");
			this.description = data.getString("Description");
			this.date = convertStringToDate(data.getString("Date"), DateFormatType.DATE_TIME_UNIVERSAL);
			this.author = data.getString("Author");
			
			JSONArray content = data.getJSONArray("Content");
			for (int i = 0; i < content.length(); i++) {
				this.eventNoteContent.add(new EventNoteContent(content.getJSONObject(i)));
			}
		} catch (JSONException e) { /* not much we can do */ }
	}
	
	public EventNote(Parcel p) {
		this();
		
		// Reads in exactly the order writeToParcel writes.
		this.id = p.readLong();
		this.title = p.readString();
		this.description = p.readString();
		this.date = new Date(p.readLong());
		this.author = p.readString();
		
		p.readTypedList(this.eventNoteContent, EventNoteContent.CREATOR);
	}
	
	public static Parcelable.Creator<EventNote> CREATOR = 
		new Parcelable.Creator<EventNote>() {
		public EventNote createFromParcel(Parcel source) {
			return new EventNote(source);
		}

		public EventNote[] newArray(int size) {
			return new EventNote[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.title);
		dest.writeString(this.description);
		// date must be non-null here, or getTime throws.
		dest.writeLong(this.date.getTime());
		dest.writeString(this.author);
		dest.writeTypedList(this.eventNoteContent);
	}

	public int getNoteCount(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				EventNote.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Stored notes are kept as a JSON array per note id
		JSONArray notesArrayJSON = new JSONArray();
		try {
			// With no saved array the value is "", which the JSONArray constructor rejects. The
			// catch then keeps the empty array, so the count is 0.
			notesArrayJSON = new JSONArray(settings.getString(KEY_EVENT_NOTE_ID + this.getId(), ""));
		} catch(JSONException e) {
			e.printStackTrace();
		}
		
		return notesArrayJSON.length();
	}
	
	// MARK: Getters & Setters
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDate() {
		return this.date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public String getAuthor() {
		return this.author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public List<EventNoteContent> getEventNoteContent() {
		return eventNoteContent;
	}
	
	public void setEventNoteContent(List<EventNoteContent> eventNoteContent) {
		// Keeps the caller's list itself rather than a copy, so the caller's later edits show
		// here.
		this.eventNoteContent = eventNoteContent;
	}
	
	@Override
	public String toString() {
		return "Note{" +
		"id='" + this.id + "'" +
		"title='" + this.title + "', " +
		"description='" + this.description + "', " +
		"date=" + this.date +
		", author=" + this.author +   
		"} " + super.toString();
	}

	public int compareTo(EventNote another) {
		// Orders notes by date, earliest first. A null date on either side throws
		// NullPointerException.
		return this.date.compareTo(another.date);
	}
}
