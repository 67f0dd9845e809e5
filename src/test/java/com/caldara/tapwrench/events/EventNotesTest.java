/*
 * Robolectric tests of the Talk Notes module, started fresh from the CMS before each test. The
 * list shows notes newest first, five texts to a row: month, day, title, speaker and personal-note
 * count. More rows load as the list is scrolled. A note opens into its items, where a blank in a
 * quote opens a fill-in screen and each item's button opens a note editor. The saved response and
 * note then appear in the shown text, in Share, and in the list's count after a refresh.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.EventNote;
import com.caldara.tapwrench.models.EventNoteContent;

/** Notes newest first, page by page, with their note counts; a note's blanks are filled in and its items get personal notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventNotesTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    /**
     * Returns the date the given number of days back as "MMM-dd" in upper case; callers split it
     * at '-' to get the month and day texts of a row.
     */
    static String ago(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("MMM-dd", Locale.US).format(c.getTime()).toUpperCase(Locale.US);
    }

    @Test
    public void listThenFillABlankAndKeepANote()
    {
        Activity home = EventsTest.open("Talk Notes");
        List<String> rows = EventsTest.rows(home);
        // The two newest notes, two and nine days old, each with a count of "0" personal notes.
        assertEquals(Arrays.asList(ago(2).split("-")[0], ago(2).split("-")[1], "The River Then and Now", "Dr. Ana Ruiz", "0",
                ago(9).split("-")[0], ago(9).split("-")[1], "Bridges of the River", "Sam Okafor", "0"), rows.subList(0, 10));
        // Index 12 is the third row's title, since each row has five texts.
        assertEquals("Spring Planting", rows.get(12));
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The first page holds 15 notes; selecting the last row and then row 24 lets the list load
        // until it holds 25, the last being Archive Talk 22.
        assertEquals(15, list.getAdapter().getCount());
        list.setSelection(14);
        AppRunner.idle();
        list.setSelection(24);
        AppRunner.idle();
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Archive Talk 22", ((EventNote) list.getAdapter().getItem(24)).getTitle());
        list.setSelection(0);
        AppRunner.idle();

        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity note = AppRunner.next(home);
        assertEquals("The River Then and Now", ((ActionBarActivity) note).getSupportActionBar().getTitle());
        ListView items = (ListView) note.findViewById(android.R.id.list);
        // Item texts in order: a section heading, a quote with one blank, a quote and its
        // citation, and a sentence with two blanks.
        assertEquals(Arrays.asList("Part One: The Old River", "In 1850 the river flowed ________ into the lake.",
                "A river is the report card for its watershed.", "Alan Levere", "Engineers ________ the flow in ________."),
                AppRunner.texts(items));

        TextView sentence = (TextView) items.getChildAt(1).findViewById(R.id.event_note_quote);
        ((Spanned) sentence.getText()).getSpans(0, sentence.length(), ClickableSpan.class)[0].onClick(sentence);
        Activity fill = AppRunner.next(note);
        assertEquals("Fill in the Blank", ((ActionBarActivity) fill).getSupportActionBar().getTitle());
        fill.findViewById(R.id.button_fill).performClick();
        // The fill button writes the answer "north"; the test then types "south" and leaves
        // through Home.
        assertEquals("north", ((EditText) fill.findViewById(R.id.edit_text_response)).getText().toString());
        ((EditText) fill.findViewById(R.id.edit_text_response)).setText("south");
        fill.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The note screen is resumed by hand so it re-reads the responses; the blank then shows
        // "south".
        new Instrumentation().callActivityOnResume(note);
        AppRunner.idle();
        assertEquals("In 1850 the river flowed south into the lake.", ((TextView) items.getChildAt(1).findViewById(R.id.event_note_quote)).getText().toString());

        // Row 1's note button opens the editor for that item; the saved note is then part of the
        // shared text under "Note:".
        items.getChildAt(1).findViewById(R.id.details_item_note_button).performClick();
        Activity edit = AppRunner.next(note);
        ((EditText) edit.findViewById(R.id.edit_text_note)).setText("Ask about the canal");
        edit.findViewById(R.id.button_save_note).performClick();
        note.onOptionsItemSelected(new RoboMenuItem(1));
        String shared = shadowOf(note).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("In 1850 the river flowed south into the lake.\n\nNote: Ask about the canal\n\n"));

        EventsTest.module(home).onOptionsItemSelected(new RoboMenuItem(0));
        AppRunner.idle();
        // After a refresh through menu item 0, row text 4, the first note's count, reads "1" for
        // the one personal note just saved.
        assertEquals("1", EventsTest.rows(home).get(4));
    }

    /** A quote with a blank keeps its citation; after scrolling, a row's notes button edits that row's item. */
    @Test
    public void quoteWithABlankAndNotesOfALongNote()
    {
        Activity home = EventsTest.open("Talk Notes");
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        Activity note = AppRunner.next(home);
        ListView items = (ListView) note.findViewById(android.R.id.list);
        // The quote with a blank is still followed by its citation, "Old saying".
        assertEquals(Arrays.asList("Every river runs to the ________.", "Old saying", "Point 1."), AppRunner.texts(items).subList(0, 3));

        // Scrolling 2000 pixels makes the ListView reuse row views for later items, so each
        // visible row's button must start the editor with the body shown in that same row.
        items.scrollListBy(2000);
        AppRunner.idle();
        for (int i = 0; i < items.getChildCount(); i++)
        {
            View row = items.getChildAt(i);
            row.findViewById(R.id.details_item_note_button).performClick();
            EventNoteContent item = shadowOf(note).getNextStartedActivity().getParcelableExtra(Parcels.EVENT_NOTE_CONTENT.toString());
            assertEquals(AppRunner.texts(row).get(0), item.getBody());
        }
    }
}
