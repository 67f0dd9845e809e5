/*
 * Edits the free-text note attached to one event note content item. onCreate reads the note ID and
 * the item from intent extras and shows the stored note; Save passes the field's text to addNote,
 * and Up closes the screen.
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

public class EventNotesEditActivity extends BaseActivity implements View.OnClickListener
{
    EventNoteContent eventNoteContent;
    EditText editTextNote;
    Button buttonSave;
    /**
     * Must equal the key EventNoteDetailActivity uses when it starts this screen.
     */
    private final String NOTE_ID = "NOTE_ID";
    long noteId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_note_edit);

        noteId = getIntent().getExtras().getLong(NOTE_ID);
        eventNoteContent = getIntent().getExtras().getParcelable(Parcels.EVENT_NOTE_CONTENT.toString());

        // Without the content extra the field stays unset, yet onStart and onClick use both, so
        // callers must pass it.
        if(eventNoteContent != null)
        {
            String noteString = eventNoteContent.getNote(noteId, this);
            editTextNote = ((EditText)findViewById(R.id.edit_text_note));
            editTextNote.setText(noteString);
        }

        buttonSave = ((Button)findViewById(R.id.button_save_note));
        buttonSave.setOnClickListener(this);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("");
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
    }
    @Override
    protected void onStart() {

        super.onStart();

        String viewName = String.format(Locale.US, "EventNotesEditActivity - %s", eventNoteContent.getId());
        AppConfig.trackView(this, viewName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Saving leaves the screen open; the detail list rebinds when it resumes, so the note
        // shows there.
        eventNoteContent.addNote(noteId,editTextNote.getText().toString(),this);
    }
}
