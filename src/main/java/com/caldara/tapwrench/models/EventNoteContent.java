/*
 * Represents one item of an event note, built from server JSON or from a Parcel, and keeps the
 * user's data for it in the private SharedPreferences file "EventNotes". Free-text notes for all
 * content items of one event note share a single JSON array keyed by the event note id, and each
 * entry is tagged with its item's id. Fill-in-the-blank correct answers and the user's answers
 * each get their own array, keyed by both ids. addFITBsToSharedPreferences scans the body for
 * {{answer}} pairs and, through addAnswer, stores each new correct answer together with a
 * placeholder user answer, which keeps those two arrays in step. Every write loads the current
 * array, changes it and writes it back through commitChanges.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventNoteContent extends Model {
	
	private final String KEY_NOTE = "Note";
	/**
	 * Prefix of the notes key; with an eventNoteId of 42 the key becomes "NoteId42".
	 */
	private final String KEY_EVENT_NOTE_ID = "NoteId";
	/**
	 * Field names inside each stored note object, which pairs the note text with the id of the
	 * content item it belongs to.
	 */
	private final String KEY_NOTE_CONTENT = "NoteContent";
	private final String KEY_EVENT_NOTE_CONTENT_ID = "EventNoteContentId";
	private final String KEY_EVENT_NOTE_CONTENT_ANSWERS = "EventNoteContentAnswers";
	private final String KEY_EVENT_NOTE_CONTENT_USER_ANSWERS = "EventNoteContentUserAnswers";
	private long eventNoteId;
	private long order;
	private long eventNoteContentType;
	private String body;
    /**
     * Correct blank answers keyed FITB0, FITB1 and so on in body order; stays null until
     * addFITBsToSharedPreferences runs.
     */
    private HashMap<String, String> correctAnswersForFITB;
	/**
	 * Boxed, so it is null unless set; addFITBsToSharedPreferences only ever sets it to true.
	 */
	private Boolean hasFITB;
	private String citation;
	private Boolean allowsNotes;
    private int startRange;
    private int endRange;

	
	/**
	 * Values expected in eventNoteContentType, which is a long, so comparisons widen these ints.
	 */
	public static final int NoteContentTypeCell = 0;
	public static final int NoteContentTypeSection = 1;
	public static final int NoteContentTypeText = 2;
	public static final int NoteContentTypeQuote = 3;
	
	public static final String START_TAG ="{{";
	public static final String END_TAG ="}}";
	/**
	 * Initial user answer written for each newly stored blank, before the user fills it in.
	 */
	public static final String PLACEHOLDER ="________";
	
    public static final String EVENT_NOTE_ID_FORMAT_STRING = "EventNote%s";
    public static final String EVENT_NOTE_CONTENT_ID_FORMAT_STRING = "EventNoteContent%s";
    public static final String CONTENT_ID_FITB_OCCURRENCE_ID_FORMAT_STRING = "ContentId%sOccurrenceId%s";
    public static final String FITB_OCCURRENCE_START_STRING = "{{";
    public static final String FITB_OCCURRENCE_END_STRING = "}}";
    public static final String FITB_OCCURRENCE_URL_FORMAT_STRING = "open_fitb://%s";
    public static final String CONFIG_KEY_REFRESH_CACHE_UNIT_MULTIPLIER = "RefreshCacheUnitMultiplier";
    public static final String CONFIG_KEY_REFRESH_CACHE_UNITS = "RefreshCacheUnits";
    public static final String FITB_KEY_FORMAT_STRING = "FITB%d";
    public static final String FITB_OCCURRENCE_URL_SCHEME_STRING = "open_fitb:";

	/**
	 * Reads keys in order and stops at the first missing or mistyped one. The JSONException is
	 * swallowed, so each later field keeps its default; for example, body, allowsNotes and
	 * citation stay null when "Body" is absent.
	 */
	public EventNoteContent(JSONObject json) {
		try {

			id = json.getLong("EventNoteContentId");
			eventNoteId = json.getLong("EventNoteId");
			order = json.getLong("Order"); 
			eventNoteContentType = json.getLong("EventNoteContentType"); 
			body = json.getString("Body");

			allowsNotes = json.getBoolean("AllowsNotes");
			citation = json.getString("Citation");


		} catch (JSONException e) {
			
		}
	}
    /**
     * Requires a non-null body, and each "{{" must have a later "}}", otherwise substring receives
     * -1 and throws. For "A {{x}} B {{y}}" the first pair sits at indexes 2 and 5, giving "x" as
     * FITB0; searching again from 5 finds indexes 10 and 13, giving "y" as FITB1.
     */
    public void addFITBsToSharedPreferences(Context context) {
        // Search for {{ }} pairs in the body
        int beginningIndex = body.indexOf("{{");
        int endIndex = body.indexOf("}}");

        // save fitb word
        correctAnswersForFITB = new HashMap<String,String>();
        while (beginningIndex != -1) {
            String fitbAnswer = body.substring(beginningIndex + 2, endIndex);
            // The key index is the map's current size, so keys run from FITB0 upward without gaps;
            // a repeated answer text still gets its own key here.
            correctAnswersForFITB.put(String.format(FITB_KEY_FORMAT_STRING, correctAnswersForFITB.size()), fitbAnswer);
            addAnswer(eventNoteId, fitbAnswer, context);
            // go to next occurrence
            beginningIndex = body.indexOf("{{", endIndex);
            endIndex = body.indexOf("}}", beginningIndex);
        }

        if (correctAnswersForFITB.size() > 0) {

        	hasFITB = true;
        }
    }

	

	/**
	 * Must read fields in exactly the order writeToParcel writes them; only these seven fields
	 * travel through the parcel.
	 */
	public EventNoteContent(Parcel parcel) {

		id = parcel.readLong();
		eventNoteId = parcel.readLong();
		order = parcel.readLong();
		eventNoteContentType = parcel.readLong();
		body = parcel.readString();
		allowsNotes = parcel.readInt() == 1;
		citation = parcel.readString();

		
	}

	@Override
    public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeLong(eventNoteId);
		out.writeLong(order);
		out.writeLong(eventNoteContentType);
		out.writeString(body);
		// allowsNotes is unboxed here, so it must be non-null when parceling.
		out.writeInt(allowsNotes ? 1: 0);
		out.writeString(citation);
    }
	/**
	 * Keeps at most one note per content item. If isNoteSaved finds an existing entry, it
	 * overwrites and saves it; otherwise a new {NoteContent, EventNoteContentId} object is
	 * appended and the whole array is written back.
	 */
	public void addNote(long eventNoteId, String userNote, Context context) {


	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    JSONArray otherNotesJSON = getNotes(eventNoteId, context);
	    if (isNoteSaved(eventNoteId, userNote, edit, otherNotesJSON)) return;
	    JSONObject noteJSON = new JSONObject();
		try {
			noteJSON.put(KEY_NOTE_CONTENT, userNote);
			noteJSON.put(KEY_EVENT_NOTE_CONTENT_ID, getId());
		} catch (JSONException e1) {
			e1.printStackTrace();
		};

	    otherNotesJSON.put(noteJSON);
	    commitNotesChanges(eventNoteId, otherNotesJSON, edit);
	}
	/**
	 * Besides answering the question, this updates the matching entry in place and commits the
	 * array; entries that fail to parse are logged and skipped.
	 */
	private boolean isNoteSaved(long eventNoteId, String userNote,
			SharedPreferences.Editor editor, JSONArray otherNotesJSON) {
		for (int i = 0; i < otherNotesJSON.length(); i++){
			try {
				JSONObject noteJSON = otherNotesJSON.getJSONObject(i);
				long eventNoteContentId = noteJSON.getLong(KEY_EVENT_NOTE_CONTENT_ID);
				if (eventNoteContentId == getId()) {
					noteJSON.put(KEY_NOTE_CONTENT,userNote);
					commitNotesChanges(eventNoteId, otherNotesJSON, editor);
					return true; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return false;
		
	}
	/**
	 * Returns an empty string when no entry in the event note's array carries this item's id.
	 */
	public String getNote(long eventNoteId, Context context) {
		JSONArray notesJSON = getNotes(eventNoteId, context);

		for (int i = 0; i < notesJSON.length(); i++){
			try {
				JSONObject noteJSON = notesJSON.getJSONObject(i);
				long eventNoteContentId = noteJSON.getLong(KEY_EVENT_NOTE_CONTENT_ID);
				if (eventNoteContentId == getId()) {
					return noteJSON.getString(KEY_NOTE_CONTENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return "";
		
	}
	/**
	 * If reading or parsing the stored text fails, the error is logged and the fresh empty array
	 * is returned, so callers always get a non-null array.
	 */
	public JSONArray getNotes(long eventNoteId, Context context) {
	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// One key per event note, shared by all its content items, which is why each entry records
		// its content id.
		String eventNoteKey = KEY_EVENT_NOTE_ID + eventNoteId;
	    JSONArray otherNotesJSON = new JSONArray();
	    try { 
			otherNotesJSON = new JSONArray(prefs.getString(eventNoteKey, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return otherNotesJSON;
	}
	private void commitNotesChanges(long eventNoteId,
			JSONArray otherNotesJSON, SharedPreferences.Editor edit) {
		String eventNoteKey = KEY_EVENT_NOTE_ID + eventNoteId;
		edit.putString(eventNoteKey, otherNotesJSON.toString());
		commitChanges(edit);
	}

	/**
	 * apply was added in API level 9 (Gingerbread), so older devices fall back to the synchronous
	 * commit; apply updates memory at once and writes to disk in the background.
	 */
	private void commitChanges(SharedPreferences.Editor edit) {
       
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            edit.commit();
        } else {
            edit.apply();
        }
	}
	/**
	 * Appends an answer text for this note and content pair unless the same text is already
	 * stored, then appends a placeholder user answer so both arrays keep the same length.
	 */
	public void addAnswer(long eventNoteId, String answer, Context context) {

	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    JSONArray otherAnswersJSON = getAnswers(eventNoteId, context);
	    // Duplicates are matched by text. A body with {{x}} twice yields FITB0 and FITB1 in the
	    // map but only one stored "x" and one placeholder.
	    if (isAnswerSaved(eventNoteId, answer,edit, otherAnswersJSON)) return;
	    otherAnswersJSON.put(answer);
	    // With eventNoteId 42 and id 7 the key is
	    // "NoteId42EventNoteContentId7EventNoteContentAnswers".
	    String key = String.format("NoteId%sEventNoteContentId%sEventNoteContentAnswers", eventNoteId, getId());
	    edit.putString(key, otherAnswersJSON.toString());
	    commitChanges(edit);
	    addUserAnswer(eventNoteId, PLACEHOLDER, -1, context);
	}
	/**
	 * A position of -1 appends; any other position replaces that index, and org.json pads with
	 * nulls when it lies beyond the end. A rejected index such as -2 is logged and the unchanged
	 * array is written back.
	 */
	public void addUserAnswer(long eventNoteId, String userAnswer,int position, Context context) {

	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = prefs.edit();
	    JSONArray otherAnswersJSON = getUserAnswers(eventNoteId, context);
	    if (position == -1) {
	    	otherAnswersJSON.put(userAnswer);

	    } else {
	    	try {
				otherAnswersJSON.put(position,userAnswer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    String key = String.format("NoteId%sEventNoteContentId%sEventNoteContentUserAnswers", eventNoteId, getId());
	    edit.putString(key, otherAnswersJSON.toString());
	    commitChanges(edit);
	}

	/**
	 * Same lookup pattern as getNotes, but keyed by both the event note id and this item's id.
	 */
	public JSONArray getAnswers(long eventNoteId, Context context) {
	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String key = String.format("NoteId%sEventNoteContentId%sEventNoteContentAnswers", eventNoteId, getId());
	    JSONArray otherAnswersJSON = new JSONArray();
	    try { 
			otherAnswersJSON = new JSONArray(prefs.getString(key, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return otherAnswersJSON;
	}
    public String getUserAnswer(long eventNoteId, String keyForOccurrenceId) {
    	String userAnswer = "";

        return userAnswer;
    }
	public JSONArray getUserAnswers(long eventNoteId, Context context) {
	    final String SHARED_PREFERENCES = "EventNotes";
	    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		String key = String.format("NoteId%sEventNoteContentId%sEventNoteContentUserAnswers", eventNoteId, getId());
	    JSONArray otherAnswersJSON = new JSONArray();
	    try { 
			otherAnswersJSON = new JSONArray(prefs.getString(key, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return otherAnswersJSON;
	}
	/**
     * Checks whether the answer is already stored.
     */
	private boolean isAnswerSaved(long eventNoteId, String answer,
			SharedPreferences.Editor editor, JSONArray otherAnswersJSON) {

		// Matches by exact, case-sensitive string equality.
		for (int i = 0; i < otherAnswersJSON.length(); i++){
			try {
				String existingAnswer = otherAnswersJSON.getString(i);
				if (existingAnswer.toString().equals(answer)) {
					return true; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return false;
	}
	@Override
	public String toString() {
		return "NoteContent{" +
				"id='" + id + '\'' +
				", order='" + order + '\'' +
				", eventNoteContentType='" + eventNoteContentType + '\'' +
				", body=" + body +
				", allowsNotes=" + allowsNotes+
				", citation=" + citation+
				"} " + super.toString();
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public long getEventNoteContentType() {
		return eventNoteContentType;
	}

	public void setEventNoteContentType(long eventNoteContentType) {
		this.eventNoteContentType = eventNoteContentType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Boolean getAllowsNotes() {
		return allowsNotes;
	}

	public void setAllowsNotes(Boolean allowsNotes) {
		this.allowsNotes = allowsNotes;
	}

	public String getCitation() {
		return citation;
	}

	public void setCitation(String citation) {
		this.citation = citation;
	}
	
	/**
	 * Android's Parcelable contract looks up this static CREATOR field to rebuild instances
	 * through the Parcel constructor.
	 */
	public static Parcelable.Creator<EventNoteContent> CREATOR = new Parcelable.Creator<EventNoteContent>() {
		
		public EventNoteContent createFromParcel(Parcel parcel) {
			 return new EventNoteContent(parcel);
		}

		@Override
		public EventNoteContent[] newArray(int size) {
			return new EventNoteContent[size];
		}
	};
	public long getEventNoteId() {
		return eventNoteId;
	}
	public void setEventNoteId(long eventNoteId) {
		this.eventNoteId = eventNoteId;
	}
	public Boolean getHasFITB() {
		return hasFITB;
	}
	public void setHasFITB(Boolean hasFITB) {
		this.hasFITB = hasFITB;
	}
	/**
	 * Returns the live map, not a copy, and null before any FITB scan.
	 */
	public HashMap<String, String> getCorrectAnswersForFITB() {
		return correctAnswersForFITB;
	}
	public void setCorrectAnswersForFITB(
			HashMap<String, String> correctAnswersForFITB) {
		this.correctAnswersForFITB = correctAnswersForFITB;
	}

    public int getStartRange() {
        return startRange;
    }


    public void setStartRange(int startRange) {
        this.startRange = startRange;
    }

    public int getEndRange() {
        return endRange;
    }

    public void setEndRange(int endRange) {
        this.endRange = endRange;
    }
}
