/*
 * Shows a list of page entries for one module and opens the one the user taps. When
 * config.pagePartID is zero the entries come straight from config.pages. Otherwise the fragment
 * builds a custom_content URL from AppConfig and lets the inherited JsonListFragment loading fetch
 * it; parseResponse then turns the response's "Content" JSON array into ModuleConfig rows.
 * updateViewForDisplay renders each row, and onListItemClick opens either a link or the row's own
 * activity. When config.adManagerID is nonzero, an AdvertisingDataHandler is started and calls
 * back into showAdvertisement, which fills or collapses the banner button.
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
import com.caldara.tapwrench.util.AdvertisingDataHandler;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.PagesListModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesListFragment extends JsonListFragment<ModuleConfig> implements BannerAdvertisementHandler {

    /**
     * One list per fragment, so a child list never changes its parent's. It is either set to
     * config.pages by reference or cleared and refilled in parseResponse.
     */
    private List<ModuleConfig> pages = new ArrayList<ModuleConfig>();
    /**
     * Must be set before the fragment reaches onActivityCreated, because that method, onStart,
     * loadData and the menu code all read it without a null check.
     */
    public PagesListModuleConfig config;
    /**
     * Menu.NONE is 0. The refresh item is added with this id, and onOptionsItemSelected matches
     * the selected item against it.
     */
    private final int refreshButtonId = Menu.NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        ImageView banner = (ImageView) getActivity().findViewById(R.id.pages_banner);
        updateBannerImage(config, banner);

        // When adManagerID is zero, no advertising is requested and showAdvertisement is not
        // called from here.
        if (config.adManagerID.intValue() != 0) {
            // Custom ad code
            (new AdvertisingDataHandler(getActivity(), config.adManagerID)).loadAdvertising(PagesListFragment.this);
        }

        // The URL is set before loadData so that it is in place if loadData hands off to the
        // superclass. With a zero pagePartID the URL is still built but is not used.
        setUrl(getServiceUrl());
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Track the screen view
        String viewName = String.format(Locale.US, "Pages List - %s", config.title);
        AppConfig.trackView(getActivity(), viewName);
    }

    private String getServiceUrl() {
        // Loads the stored configuration first so the three getters below read current values.
        AppConfig.load(getActivity());
        String siteUrl = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase();
        String apiKey = AppConfig.getAPIKey();
        long customContentId = config.pagePartID;

        // siteUrl and apiBase are joined with no separator, so any slash must come from those
        // values. With siteUrl S, apiBase B, pagePartID 42 and key K, the result is
        // SB/custom_content/42.json?api_key=K&merged=true.
        String serviceUrl = String.format(Locale.US, "%s%s/custom_content/%d.json?api_key=%s&merged=true", siteUrl, apiBase, customContentId, apiKey);
        Log.v("SERVICE_URL", serviceUrl);

        return serviceUrl;
    }

    @Override
    public void loadData() {
        // A zero pagePartID means the pages are defined locally, so no request is made and pages
        // then refers to config.pages itself.
        if (config.pagePartID.intValue() == 0) {
            pages = config.pages;
        } else {
            super.loadData();
        }
    }

    @Override
    public void loadData(boolean useCache) {
        // Same branch as loadData(), for callers such as the refresh button that pass useCache.
        if (config.pagePartID.intValue() == 0) {
            pages = config.pages;
        } else {
            super.loadData(useCache);
        }
    }

    @Override
    protected List<ModuleConfig> parseResponse(Object response) {
        // Clearing first keeps a refresh from adding the new rows after the old ones.
        pages.clear();

        try {
            JSONObject json = (JSONObject) response;

            if (json != null) {
                // The "Content" value is itself a JSON string holding an array, so it is parsed a
                // second time. Each element becomes one ModuleConfig, in array order.
                String rawContent = json.getString("Content");
                JSONArray childPages = new JSONArray(rawContent);
                for (int i = 0; i < childPages.length(); i++) {
                    JSONObject pageJSON = childPages.getJSONObject(i);
                    ModuleConfig page = new ModuleConfig(pageJSON);
                    pages.add(page);
                }
            } else {
                // A null response leaves the list empty and asks the user to refresh. A
                // JSONException partway through keeps the rows parsed before it.
                Toast toast = Toast.makeText(getActivity(), "Sorry, we're having a problem retrieving pages. Please refresh to try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (JSONException e) {
        }

        return pages;
    }

    @Override
    protected View updateViewForDisplay(ModuleConfig page, int position, View convertView, ViewGroup parent) {
        View pageView = null;

        // List rows are recycled. A new view is inflated only when there is none to reuse, and
        // every field is set below either way, so no value from an earlier row is left behind.
        if (convertView == null) {
            pageView = getActivity().getLayoutInflater().inflate(R.layout.pages_list_item, null);
            pageView.setMinimumHeight(60);
        } else {
            pageView = convertView;
        }

        TextView title = (TextView) pageView.findViewById(R.id.pages_list_item_title);
        TextView subtitle = (TextView) pageView.findViewById(R.id.pages_list_item_subtitle);

        title.setText(page.title);
        // A null or empty description hides the subtitle with GONE, so the row collapses to the
        // title alone instead of leaving a blank line.
        if (page.description != null && !page.description.equals("")) {
            subtitle.setText(page.description);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        return pageView;
    }

    @Override
    protected List<ModuleConfig> getCachedResults() {
        // Returns the same list the fragment fills, so the cached results and the displayed rows
        // are one object.
        return pages;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes this fragment's pages list, which is what the adapter is showing.
        ModuleConfig item = pages.get(position);
        if (item.kind.equals("LINK")) {
            // tel: links open the dialer, as the drawer's LINK rows do.
            // mailto links open a send intent, with every "mailto:" occurrence stripped to leave
            // the address. Other links open with ACTION_VIEW.
            if (item.url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(item.url)));
            } else if (item.url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{item.url.replace("mailto:", "")});
                startActivity(emailIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.getUrl()));
                startActivity(intent);
            }
        } else {
            // Non-link rows pass their config through the application singleton rather than the
            // intent; the started activity reads it back with getCurrentModule, as
            // PhotoBoothCameraActivity does.
            TapWrenchApplication.getInstance().setCurrentModule(item);
            Intent intent = new Intent(getActivity(), item.getActivity());
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The refresh item only appears when the pages come from the server, since the local
        // config.pages list has nothing to reload.
        if (config.pagePartID.intValue() != 0) {
            MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
            refreshItem.setIcon(R.drawable.ic_action_refresh);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == refreshButtonId) {
            // Passing false asks the loader not to use its cache for this request.
            loadData(false);
        } else if (id == android.R.id.home) {
            // The home button closes the hosting activity.
            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showAdvertisement(Advertisement ad) {
        Log.v("AD", ad.toString());

        ImageButton adView = (ImageButton) getActivity().findViewById(R.id.adBannerImageView);

        // With no image key, the banner is collapsed to zero height and zero margins so it takes
        // no space in the RelativeLayout.
        if (ad.imageFileKey == null || ad.imageFileKey.equals("")) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            param.height = 0;
            param.setMargins(0, 0, 0, 0);
            adView.setLayoutParams(param);
        } else {
            // The image path is the site URL, then the numeric site id, then the key prefixed with
            // "12_". For example, site id 7 and key abc give S/assets/7/12_abc.
            String adImageSrc = String.format(Locale.US, "%s/assets/%d/12_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), ad.imageFileKey);
            Log.v("AD", adImageSrc);
            // fit() makes Picasso scale the image to the button's measured size.
            Picasso.with(getActivity()).load(adImageSrc).fit().into(adView);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The click opens the ad's url in whichever app handles ACTION_VIEW for it.
                    intent.setData(Uri.parse(ad.url));
                    startActivity(intent);
                }
            });
        }
    }
}
