/*
 * Loads one calendar's event series from the site's JSON API and shows them as a list sorted by
 * name, each row with a title and a thumbnail fetched in the background. `onActivityCreated`
 * builds the request URL from `AppConfig` and `config`, creates the shared `series` list, then
 * calls `loadData`. `parseResponse` refills that same list, and `getCachedResults` returns it. A
 * tap opens the detail activity, and the Refresh menu item reloads through the adapter. When
 * `config` names an ad manager, a banner is requested and later either shown or collapsed in
 * `showAdvertisement`.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.Advertisement;
import com.caldara.tapwrench.models.EventSeries;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AdvertisingDataHandler;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSeriesFragment extends JsonListFragment<EventSeries> implements BannerAdvertisementHandler {

    /**
     * One list instance is shared: `parseResponse` clears and refills it, and `getCachedResults`
     * returns it, so cached results always match the latest parse.
     */
    ArrayList<EventSeries> series;
    /**
     * Must be assigned before `onActivityCreated`, which reads `pagePartID` for the calendar and
     * `adManagerID` for the banner.
     */
    public ModuleConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_series, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, `onCreateOptionsMenu` is not called and the Refresh item never appears.
        setHasOptionsMenu(true);

        // Loaded before the site URL and key are read below.
        AppConfig.load(getActivity());
        String SITE = AppConfig.getSiteURL();
        String API_KEY = AppConfig.getAPIKey();
        // `Locale.US` keeps `%d` in ASCII digits; for example, `pagePartID` 42 gives the path
        // /swx/api/v1/calendars/42/series.json with the key as the query.
        String url = String.format(Locale.US, "%s/swx/api/v1/calendars/%d/series.json?api_key=%s",
                SITE, (long) config.pagePartID.intValue(), API_KEY);
        setUrl(url);

        // An `adManagerID` of 0 skips the ad request, so `showAdvertisement` is never reached.
        if (config.adManagerID != 0) {
            new AdvertisingDataHandler(getActivity(), config.adManagerID).loadAdvertising(this);
        }

        // Created before `loadData` so `parseResponse` and `getCachedResults` have a list to use.
        series = new ArrayList<EventSeries>();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConfig.trackView(getActivity(), "Event Series List");
    }

    @Override
    protected List<EventSeries> parseResponse(Object response) {
        // Clearing first makes a refresh replace the rows rather than append to them.
        series.clear();
        JSONArray contents = (JSONArray) response;
        // On a null response the user gets a toast, null is returned, and `series` is left empty.
        if (contents == null) {
            Toast toast = Toast.makeText(adapter.context, "Sorry, we're having a problem retrieving data. Please refresh to try again.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return null;
        } else {
            // An element that fails JSON parsing is skipped, so the list can be shorter than the
            // array.
            for(int i = 0; i < contents.length(); i++) {
                try {
                    JSONObject eventData = contents.getJSONObject(i);
                    EventSeries group = new EventSeries(eventData);
                    series.add(group);
                } catch (JSONException e) {
                    // TODO: error condition
                }
            }

            // Case-insensitive ordering, so "alpha", "Beta", "gamma" stay in that order.
            Collections.sort(series, new Comparator<EventSeries>() {
                @Override
                public int compare(EventSeries lhs, EventSeries rhs) {
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
            });
        }
        return series;
    }

    @Override
    protected View updateViewForDisplay(EventSeries data, int row, View itemView, ViewGroup viewGroup) {
        // A null `itemView` means a new row; otherwise the row is recycled and its tag holds the
        // `FetchImageTask` it started before.
        boolean forceInitialize = (itemView == null);
        if(forceInitialize) {
            itemView = getActivity().getLayoutInflater().inflate(R.layout.event_series_item, null);
        }

        TextView tv = ((TextView)itemView.findViewById(R.id.event_series_title));
        tv.setText(data.name);

        ImageView iv = (ImageView) itemView.findViewById(R.id.event_series_icon);
        // Resetting to the placeholder keeps a recycled row from showing the previous series'
        // image while the new one loads.
        iv.setImageDrawable(getResources().getDrawable(R.drawable.list_thumbnail_placeholder));
        FetchImageTask imgAsyncTask = new FetchImageTask(iv, ImageDimensions.THUMBNAIL, getActivity().getAssets());
        // Cancels the recycled row's earlier fetch so a late result can't overwrite this row's
        // image.
        if(!forceInitialize) {
            ((FetchImageTask) itemView.getTag()).cancel(true);
        }
        // Kept in the tag so the next reuse of this row can cancel it.
        itemView.setTag(imgAsyncTask);
        imgAsyncTask.execute(new String[] { data.imageFileKey });

        return itemView;
    }

    @Override
    protected List<EventSeries> getCachedResults() {
        return this.series;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // This local shadows the `series` field.
        EventSeries series = (EventSeries) l.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), EventSeriesDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.EVENT_SERIES.toString(), series);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Menu item id, matched in `onOptionsItemSelected`.
     */
    static final int refreshButtonId = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refreshItem.setIcon(R.drawable.ic_action_refresh);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == refreshButtonId) {
            // The call still falls through to super, whose result is returned.
            adapter.loadData(false);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showAdvertisement(final Advertisement result) {
        Log.v("AD", result.toString());

        ImageButton adView = (ImageButton) getActivity().findViewById(R.id.adBannerImageView);

        // A null or empty image key takes the collapse branch.
        if (result.imageFileKey != null && !result.imageFileKey.equals("")) {
            // Example: site ID 7 with key abc.png gives `<site>/assets/7/12_abc.png`.
            String url = String.format(Locale.US, "%s/assets/%d/12_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), result.imageFileKey);
            Log.v("AD", url);
            // `fit()` scales the image to the button's bounds.
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .into(adView);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hands the ad's url to `ACTION_VIEW`.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.url));
                    startActivity(browserIntent);
                }
            });

        } else {
            // No banner image: collapse the ad view
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            // Zero height and margins make the banner take no space in the layout.
            layoutParams.height = 0;
            layoutParams.setMargins(0, 0, 0, 0);
            adView.setLayoutParams(layoutParams);

        }


    }

}
