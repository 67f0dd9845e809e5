/*
 * Shows one event passed in as a Parcelable intent extra. onCreate reads the event and a
 * stylesheet flag, formats the event's date and time, merges its HTML detail into an asset
 * template for the WebView, and fills the text views. onStart then logs a view named after the
 * subject, so it relies on onCreate having set the event. The Share menu item goes through
 * onOptionsItemSelected to shareButtonTapped, which opens either a calendar insert form prefilled
 * with the event or a plain-text share.
 */
package com.caldara.tapwrench;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventDetailActivity extends BaseActivity
{
    private Event event;
    /**
     * Used only for the plain-text share summary: abbreviated month, two-digit day, then "@" and a
     * time such as "7:30 PM".
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd '@' h:mm a", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Assumes the intent carries extras and the event, because every later step dereferences
        // event.
        event = getIntent().getExtras().getParcelable(Parcels.EVENT.toString());
        // Defaults to false when the extra is absent, so the template gets no stylesheet.
        Boolean useMasterCSS = getIntent().getExtras().getBoolean(Parcels.EVENT_USE_MASTER_CSS.toString(), false);

        setContentView(R.layout.event_detail);

        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.US);
        // With Locale.US this pattern yields exactly five space-separated tokens: month name, day
        // with a trailing comma, year, clock time and AM/PM marker.
        String[] startDateComponents = format.format(event.getStartDateTime()).split(" ");
        String[] endDateComponents = format.format(event.getEndDateTime()).split(" ");

        // The date joins only tokens 0 to 2 of the start, so an event that ends on a later day
        // shows just its start date.
        String date = startDateComponents[0] + " " + startDateComponents[1] + " " + startDateComponents[2];
        // Tokens 3 and 4 of the start and of the end form a range such as "7:30 PM - 9:00 PM".
        String time = startDateComponents[3] + " " + startDateComponents[4] + " - " + endDateComponents[3] + " " + endDateComponents[4];

        String eventHtmlTemplate = TextAssetUtil.getAssetContent("EventTemplate.html", getAssets());
        String siteUrl = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();
        SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
        // The value changes every second, so each load puts a different v= value on the stylesheet
        // URL; "hh" is the 12-hour field and has no AM/PM marker.
        String timestamp = timestampFormat.format(new Date());
        // Builds the site URL, then "/SiteFiles/", the numeric site ID, "/css/master.css?v=" and
        // the timestamp.
        String masterCSS = String.format(Locale.US, "%s/SiteFiles/%d/css/master.css?v=%s", siteUrl, siteID, timestamp);

        String htmlContent;

        if (event.getDetail() != null)
        {
            htmlContent = event.getDetail();
        }
        else
        {
            htmlContent = "<span style=\"color: #666;\">No description available.</span>";
        }

        String mergedHtml;

        // The template's %s slots are filled by position: the stylesheet URL first, then the body.
        // Without master CSS the stylesheet slot gets an empty string, so one template serves both.
        if (useMasterCSS)
        {
            // Any literal percent sign in EventTemplate.html must be written as %%, or
            // String.format will read it as a conversion.
            mergedHtml = String.format(eventHtmlTemplate, masterCSS, htmlContent);
        }
        else
        {
            mergedHtml = String.format(eventHtmlTemplate, "", htmlContent);
        }

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Event Details");
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        ((TextView) findViewById(R.id.event_detail_title)).setText(event.getSubject());
        ((TextView) findViewById(R.id.event_detail_date)).setText(date);
        ((TextView) findViewById(R.id.event_detail_time)).setText(time);
        ((TextView) findViewById(R.id.event_detail_location)).setText(event.getLocationText() != null ?  event.getLocationText() : "No location available.");
        ((WebView) findViewById(R.id.event_detail_webview)).loadDataWithBaseURL("http://www.site.example/", mergedHtml, "text/html", "UTF-8", null);
    }
    /**
     * Runs after onCreate, so event is already set; the tracked name is "Event - " followed by the
     * subject.
     */
    @Override
    protected void onStart() {

        super.onStart();

        String viewName = String.format(Locale.US, "Event - %s", event.getSubject());
        AppConfig.trackView(this, viewName);
    }

    /**
     * NewApi is suppressed because the CalendarContract branch is guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
    public void shareButtonTapped()
    {
        Intent intent;

        // True from API level 14, the first with CalendarContract; older devices fall back to an
        // ACTION_SEND text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // The calendar begin and end extras take epoch milliseconds, so each Date is converted
            // through a Calendar.
            Calendar start = Calendar.getInstance();
            start.setTime(event.getStartDateTime());

            Calendar end = Calendar.getInstance();
            end.setTime(event.getEndDateTime());

            intent = new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI);
            intent.putExtra(Events.TITLE, event.getSubject());
            intent.putExtra(Events.EVENT_LOCATION, event.getLocationText());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        }
        else
        {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");

            String locationSuffix = "";

            // A null or empty location adds no suffix; otherwise the text is the subject, the
            // start in parentheses, then " at " and the place.
            if (event.getLocationText() != null && event.getLocationText().length() > 0)
            {
                locationSuffix = " at " + event.getLocationText();
            }

            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s (%s)%s", event.getSubject(), dateFormat.format(event.getStartDateTime()), locationSuffix));
        }

        // The chooser is shown on every tap instead of sending straight to a default app.
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * The item ID given to Share in onCreateOptionsMenu and matched in onOptionsItemSelected, so
     * both uses must stay equal.
     */
    private static int shareButtonId = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem share = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        share.setIcon(R.drawable.ic_action_share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == shareButtonId)
        {
            shareButtonTapped();
        }
        else if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        // Super still runs after Share or Up is handled, so the base class also sees every
        // selection.
        return super.onOptionsItemSelected(item);
    }
}
