/*
 * A Robolectric test of the Events settings screen, started fresh from the CMS. Menu item 1 opens
 * settings for a result, where the test picks the Family category and a date two days ahead, then
 * taps Done. The result is handed back by hand. The list must then show the filter banner and only
 * Garden Day, first from the cache and again after a refresh from the feed.
 */
package com.caldara.tapwrench.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;

/** The Events settings pick a category and a day, and the list shows only the events that match both. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventSettingsTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @Test
    public void categoryAndDayFilterTheList()
    {
        Activity home = EventsTest.open("Events");
        EventsTest.module(home).onOptionsItemSelected(new RoboMenuItem(1));
        // The request intent is peeked before AppRunner.next takes the activity, because
        // receiveResult needs it to deliver the result.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        Activity settings = AppRunner.next(home);
        assertEquals("Events Settings", ((ActionBarActivity) settings).getSupportActionBar().getTitle());
        Spinner categories = (Spinner) settings.findViewById(R.id.event_category_spinner);
        assertEquals("Family", categories.getAdapter().getItem(2));
        // Spinner position 2 is Family.
        categories.setSelection(2);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // The selected-date radio button opens a DatePickerDialog; its date is set to two days
        // ahead and confirmed with the positive button.
        settings.findViewById(R.id.show_selected_date_events_radio_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        ArrayList<View> done = new ArrayList<View>();
        // Done is found by its text in the decor view.
        settings.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();

        // The settings' result code and intent are given to the Events screen by hand through
        // receiveResult.
        shadowOf(home).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppRunner.idle();
        String date = new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(day.getTime());
        assertEquals("Showing Family events on " + date, ((TextView) home.findViewById(R.id.events_filter)).getText().toString());
        List<String> rows = Arrays.asList(EventsTest.day(2), "12 AM", "Garden Day", "Garden");
        // Only Garden Day, at 12 AM two days ahead, matches both Family and that date.
        assertEquals(rows, EventsTest.rows(home)); // from the cache
        EventsTest.module(home).onOptionsItemSelected(new RoboMenuItem(0));
        AppRunner.idle();
        // A refresh through menu item 0 must give the same rows as the cache did.
        assertEquals(rows, EventsTest.rows(home)); // from the feed
    }
}
