/*
 * Shows one event series read from the intent extras. onCreate sets the title from the series,
 * loads the header banner or hides the header, and fills one layout with fragments: one for each
 * event from today on, then a connect fragment and, if there is a detail text, a description
 * fragment. The action bar gets a share item that sends a plain-text message through a chooser.
 * onStart tracks the view and reads the application's current module into config.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.EventSeries;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventSeriesDetailActivity extends BaseActivity {

	private EventSeries series;
    private ModuleConfig config;

    private final int shareButtonId  = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments get their series and events in fields that the system cannot restore, so
        // saved fragments are not restored; loadSeriesDetails adds them anew from the extras.
        super.onCreate(null);
        // load current series from extras
        series = this.getIntent().getExtras().getParcelable(Parcels.EVENT_SERIES.toString());
        // set view
        setContentView(R.layout.event_series_detail);
        // The title comes from the series, so the extras must carry an EVENT_SERIES parcel.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.series.name);


        this.loadHeaderImageForSeries();
        this.loadSeriesDetails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfig.trackActivity(this);
        config = TapWrenchApplication.getInstance().getCurrentModule();
    }

    protected void loadHeaderImageForSeries() {
        // With no image key, the whole header layout is hidden instead of fetching an image.
        if(this.series.imageFileKey != null  && !this.series.imageFileKey.equals("")) {
            ImageView imageView = (ImageView)findViewById(R.id.imageViewSeries);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A screen wider than 320 pixels gets the double-resolution banner: 720 picks
            // BANNER_DOUBLE_RESOLUTION, and 320 picks BANNER_SINGLE_RESOLUTION.
            ImageDimensions  imageSize = (metrics.widthPixels > 320)? ImageDimensions.BANNER_DOUBLE_RESOLUTION : ImageDimensions.BANNER_SINGLE_RESOLUTION;

            FetchImageTask imageTask = new FetchImageTask(imageView, imageSize, this.getAssets(),null,null);
            imageTask.execute(this.series.imageFileKey);
        } else {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayoutSeriesHeader);
            layout.setVisibility(View.GONE);
        }
    }

    protected void  loadSeriesDetails() {
        // get right now as Gregorian
        // set time to beginning of present day
        GregorianCalendar now = new GregorianCalendar();
        // Only hour and minute are zeroed, so an event earlier today, at 09:00 for example, still
        // counts as after now and is shown.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);

        // Events are added in series.events order, each in its own committed transaction, before
        // the connect and description fragments.
        for (Event event : this.series.events) {
            GregorianCalendar eventDate = new GregorianCalendar();
            eventDate.setTime(event.getStartDateTime());
            // display event if it is after now
            if(eventDate.after(now)) {
                // create the fragment
                EventSeriesEventFragment fragment = new EventSeriesEventFragment();
                fragment.event = event;
                // config is assigned only in onStart, which runs after onCreate;
                // EventSeriesEventFragment replaces this value with the application's current
                // module in its onActivityCreated.
                fragment.config = this.config;
                // dynamically get a FragmentTransaction, add it to the layout.
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.eventSeriesDetailsLayout, fragment);
                transaction.commit();
            }
        }

        // dynamically get a FragmentTransaction, add description and connect fragments the layout
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // create the fragement
        EventSeriesConnectFragement connectFragment = new EventSeriesConnectFragement();
        // The connect fragment reads series in its onActivityCreated, so series must be set before
        // the transaction commits.
        connectFragment.series = this.series;
        transaction.add(R.id.eventSeriesDetailsLayout, connectFragment);
        // do we have a description ?

        if (this.series.detail != null && !this.series.detail.equals("")){
            // create the description fragment
            EventSeriesDescriptionFragment descriptionFragment = new EventSeriesDescriptionFragment();
            descriptionFragment.series = this.series;
            transaction.add(R.id.eventSeriesDetailsLayout, descriptionFragment);
        }
        // A single commit adds the connect fragment and then the optional description fragment, so
        // connect always comes first.
        transaction.commit();
    }

    public void shareButtonTapped() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.format("I'm checking out %s at %s!", series.name, AppConfig.getSiteName()));
        startActivity(Intent.createChooser(intent,"Share with"));
    }

    /*
    * Implement Android Activity interface
    * */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0, matched against shareButtonId in onOptionsItemSelected.
        MenuItem shareButton = menu.add(Menu.NONE, this.shareButtonId, Menu.NONE, "Share");
        shareButton.setIcon(R.drawable.ic_action_share);
        shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == shareButtonId) {
            this.shareButtonTapped();
        } else if(id == android.R.id.home){
            // user tapped on return, so dismiss this
            finish();
        }
        // Both handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }


}
