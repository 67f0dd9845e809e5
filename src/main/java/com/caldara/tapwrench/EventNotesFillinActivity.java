/*
 * Lets the user edit one blank of a note's fill-in content. onCreate reads the selected index, the
 * content and the note id from the intent extras, loads the user's stored answers and shows the
 * entry at that index, with the blank placeholder shown as an empty field. Leaving through the Up
 * button saves the typed text unless it is empty. The fill button copies the correct answer at the
 * same index from the content's answer list, saves it and shows it.
 */
package com.caldara.tapwrench;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldara.tapwrench.models.EventNoteContent;
import com.caldara.tapwrench.util.AppConfig;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class EventNotesFillinActivity extends BaseActivity implements View.OnClickListener {
	EditText editTextResponse;
	Button buttonFill;
	EventNoteContent noteContent;
	long noteId;
	JSONArray userAnswers;
	int answerIndex;
	JSONArray answers;

	private final String NOTE_ID = "NOTE_ID";
	private final String SELECTED_WORD = "SELECTED_WORD";
	private final String EVENT_NOTE_CONTENT = "EVENT_NOTE_CONTENT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_note_fill);
		// The extras must hold SELECTED_WORD, EVENT_NOTE_CONTENT and NOTE_ID; the one index picks
		// both the user answer shown here and the correct answer used by the fill button.
		answerIndex = getIntent().getExtras().getInt(SELECTED_WORD);
		noteContent = getIntent().getExtras().getParcelable(
				EVENT_NOTE_CONTENT);
		noteId = getIntent().getExtras().getLong(NOTE_ID);
		editTextResponse = (EditText) findViewById(R.id.edit_text_response);

		userAnswers = noteContent.getUserAnswers(noteId, this);

		try {
			// If the index is outside the array, getString throws JSONException and the field
			// stays empty.
			String userAnswer = userAnswers.getString(answerIndex);
			// show the blank placeholder as an empty field
			if (userAnswer.equals("________")) {
				userAnswer = "";
			}
			editTextResponse.setText(userAnswer);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		buttonFill = (Button) findViewById(R.id.button_fill);
		buttonFill.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Fill in the Blank");
		actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig
				.getBarColor()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		int noteContentId = 0;
		String viewName = String.format(Locale.US,
				"EventNotesFillinActivity - %s", noteContentId);
		AppConfig.trackView(this, viewName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The answer is saved before finish, so text typed by hand is kept when the user
			// leaves through Up.
			saveAnswer(editTextResponse.getText().toString(), answerIndex);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveAnswer(String answer, int answerIndex) {
		// An empty answer is never stored, so clearing the field leaves the previously stored
		// answer in place.
		if (!answer.isEmpty()) {
			noteContent.addUserAnswer(noteId, answer, answerIndex, this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonFill)) {
			JSONArray answers = noteContent.getAnswers(noteId, this);
			noteContent.getUserAnswers(noteId, this);
			// is there an answer for index
			try {
				// A JSONException here, when there is no answer at the index, skips both the save
				// and the display and leaves the field unchanged.
				String answer = answers.getString(answerIndex);
				// insert the answer
				saveAnswer(answer, answerIndex);
				editTextResponse.setText(answer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
