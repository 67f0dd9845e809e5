package com.caldara.tapwrench;

import android.content.Context;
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

import com.caldara.tapwrench.models.Channel;
import com.caldara.tapwrench.models.Series;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.MediaArchiveModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the channels of one media archive. Channels without episodes are hidden.
 */
public class MediaArchiveFragment extends JsonListFragment<Channel> {

    /**
     * Id of the refresh menu item. onOptionsItemSelected compares against it, so it must differ
     * from android.R.id.home.
     */
    private final int                refreshButtonId                = 0;

    private ArrayList<FetchImageTask> imageFetchTasks;
    private ArrayList<Channel>        channels;
    public  MediaArchiveModuleConfig  config;

    public MediaArchiveFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_channel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The current module must be a MediaArchiveModuleConfig, or this cast throws.
        config = (MediaArchiveModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();

        // Created before loadData, because parseResponse and getCachedResults read channels.
        channels        = new ArrayList<Channel>();
        imageFetchTasks = new ArrayList<FetchImageTask>();

        // The URL is set before the first load uses it.
        setUrl(getServiceUrl());

        // Initially the archive list is loaded
        this.loadData();

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(config.title);

        ImageView bannerImageView = (ImageView) getActivity().findViewById(R.id.media_channel_banner);
        this.updateBannerImage(this.config, bannerImageView);

    }

    @Override
    public void onStart() {
        super.onStart();

        String title = String.format(Locale.US, "Media Archive - %s", config.title);
        AppConfig.trackView(getActivity(), title);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending thumbnail fetches are cancelled so they do not continue while the screen is
        // paused.
        for (FetchImageTask task : this.imageFetchTasks) {
            task.cancel(true);
        }

        // Cleanup image fetching
    }

    /**
     * Specific to media archive, gets the service url
     *
     * @return a string containing the url required to get data for this fragment
     **********************************************************************************************************************************************************************************************/
    private String getServiceUrl() {
        AppConfig.load(getActivity());

        String siteURL      = AppConfig.getSiteURL();
        String apiBase      = AppConfig.getAPIBase();
        String apiKey       = AppConfig.getAPIKey();
        long   archiveId    = config.pagePartID.intValue();

        // Shape: <site><base>/media_archives/<archiveId>/channels.json?api_key=<key>&sort=desc.
        // Channels come sorted descending.
        String serviceURL       = String.format(Locale.US, "%s%s/media_archives/%d/channels.json?api_key=%s&sort=desc", siteURL, apiBase, archiveId, apiKey);
        Log.v("SERVICE_URL", serviceURL);

        return serviceURL;
    }

    /**
     * The url handler will get a response for where the data can be parsed into a Collection of data.
     *
     * @param response the data to be parsed into an array
     * @return the array of channels from the supplied object data
     **********************************************************************************************************************************************************************************************/
    protected List<Channel> parseResponse(Object response) {

        // Cleared first, so a null response returns an empty list.
        channels.clear();

        try {
            // The response must be a JSONArray or null. Any other type throws ClassCastException,
            // which the catch below does not handle.
            JSONArray data = (JSONArray) response;

            if (data == null) {

                Toast toast = Toast.makeText(getActivity(), "Sorry, we're having a problem retrieving media. Please refresh to try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return channels;
            }

            // A fresh list is filled, so the list object cleared above is not refilled by this
            // loop.
            channels = new ArrayList<Channel>();

            // Loop through elements in the downloaded data object, converting them into Channels
            for (int i = 0; i < data.length(); i++) {

                JSONObject channelData  = data.getJSONObject(i);
                Channel c               = new Channel(channelData);

                // Channels with zero episodes are skipped, so list positions do not match indexes
                // in the raw array.
                if (c.totalEpisodes > 0) {
                    channels.add(c);
                }
            }
        } catch (JSONException e) {
        }

        return channels;
    }

    /**
     * Handles the updating of the view as it is displayed, will be called for each row that is added, allowing this
     * method to update relevant extra information.
     *
     * @param data     the item being displayed
     * @param row      the row currently being altered / added
     * @param view     the view currently being worked on
     * @param viewPort the view parent wrapper
     * @return the updated view the original view for the the row number was updated to reflect changes
     **********************************************************************************************************************************************************************************************/
    protected View updateViewForDisplay(Channel data, int row, View view, ViewGroup viewPort) {

        // Reads from channels by row rather than from data, so the adapter's rows must line up
        // with this list.
        Channel channel = channels.get(row);

        // A recycled view is reused only if it is a list-item layout. Otherwise a new row is
        // inflated.
        if ((view == null) || (view.getId() != R.id.media_list_item_layout)) {
            view = getActivity().getLayoutInflater().inflate(R.layout.media_list_item, null);

        }

        TextView channelTitle = (TextView) view.findViewById(R.id.media_list_item_title);
        channelTitle.setText(channel.getName());

        // The detail view is hidden for a null or empty subtitle and made visible again otherwise,
        // because a recycled row may have been hidden.
        if ((channel.subtitle == null) || (channel.subtitle.equals(""))) {
            ((TextView) view.findViewById(R.id.media_list_item_detail)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.media_list_item_detail)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.media_list_item_detail)).setText(channel.getSubtitle());
        }

        //Get references to the ImageViews
        ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.media_list_item_thumbnail);

        // The placeholder is set first, so a recycled row does not keep the previous channel's
        // image while loading.
        thumbnailImageView.setImageResource(R.drawable.list_thumbnail_placeholder);

        //get Picasso url
        Context context         = getActivity().getApplicationContext();

        String  siteURL         = AppConfig.getSiteURL();
        long    siteId          = AppConfig.getSiteID();
        // For site id 7 and image key abc.jpg, this gives <site>/assets/7/2_abc.jpg.
        String url              = String.format(Locale.US, "%s/assets/%d/%d_%s", siteURL, siteId, 2, channel.getImageFileKey());
        Log.v("URL", url);
        // Picasso cancels any earlier request for the same ImageView, so a recycled row ends with
        // this channel's image.
        Picasso.with(context).load(url).into(thumbnailImageView);

        return view;
    }

    @Override
    protected List<Channel> getCachedResults() {
        return channels;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Channel channel = channels.get(position);
        Intent intent;

        //Send the user to an intermediate screen if they have at least 2 sub channels (e.g. year)
        if(channel.getSeries().size() == 1 && channel.getSeries().get(0).getEpisodes().size() > 0) {
            Log.d("TAG", "~~~~~~~~ size == 1");
            Series mediaSeries = channel.getSeries().get(0);
            intent = new Intent(this.getActivity(), MediaSeriesActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_MEDIA_SERIES.toString(), mediaSeries);
            intent.putExtras(bundle);
        } else {
            Log.d("TAG", "~~~~~~~~ size more than 1");
            // These writes change the shared module config. Later reads of config.title see the
            // channel name, including the tracked view name in onStart.
            config.channelID = (int) channel.getId();
            config.title = channel.name;
            intent = new Intent(this.getActivity(), MediaChannelActivity.class);

            //Pass the currently selected channel to the next activity
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_MEDIA_CHANNEL.toString(), channel);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Refresh Action
        MenuItem action_refresh = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        action_refresh.setIcon(R.drawable.ic_action_refresh);
        action_refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == refreshButtonId) {
            this.onRefreshButtonTapped(null);
        } else if (itemId == android.R.id.home) {           // If the home/up/back button is tapped

            //Pop this Activity off the stack and display the previous Activity
            this.getActivity().finish();
        }

        // The superclass result is returned even when the item was handled above.
        return super.onOptionsItemSelected(item);
    }

    public void onRefreshButtonTapped(View view) {
        this.loadData(false);
    }
}
