/*
 * Shows one custom content page in a WebView, taking the page from a Realm cache or from a JSON
 * service. onActivityCreated resolves the module config, then setup prepares the template,
 * WebView, service URL and banner ad, and dataRetrievalShouldBegin picks between loadFromCache and
 * load. Both paths fill the one-item contents list and end in updateViewForDisplay, which merges
 * the page body into the HTML template. setup must run before the data methods, because they read
 * the refreshCacheTimeInterval, contents, serviceUrl and webView that it creates.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.caldara.tapwrench.models.Advertisement;
import com.caldara.tapwrench.models.CustomContent;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.models.cached.CachedCustomContent;
import com.caldara.tapwrench.util.AdvertisingDataHandler;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.NetworkUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CustomContentFragment extends JsonFragment<CustomContent> implements BannerAdvertisementHandler {

    /**
     * Module settings for this page; if nothing was assigned before onActivityCreated, the
     * application's current module is used.
     */
    public ModuleConfig config;
    private CustomContent content;
    /**
     * Holds at most one item, the page now shown; both loading paths clear and refill it, and
     * getCachedResults returns it.
     */
    private ArrayList<CustomContent> contents;
    private WebView webView;
    private String template;
    private String serviceUrl;
    /**
     * Maximum age of the cached page, compared with the milliseconds elapsed since that page was
     * fetched.
     */
    double refreshCacheTimeInterval;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // A config set by the caller before attachment wins; otherwise the globally selected
        // module supplies the title and settings.
        if (this.config == null) {
            this.config = TapWrenchApplication.getInstance().getCurrentModule();
        }

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(this.config.title);

        // setup has to come first, since dataRetrievalShouldBegin uses the interval, list, URL and
        // WebView that it creates.
        setup();
        dataRetrievalShouldBegin();
    }

    @Override
    public void onStart() {
        super.onStart();
        // For a module titled "News" the tracked name is "Custom Content - News".
        String actionName = String.format(Locale.US, "Custom Content - %s", this.config.title);
        AppConfig.trackView(this.getActivity(), actionName);
    }

    private void setup () {
        // Both keys must be present, or the interval falls back to an hour. The result is compared
        // as-is with an elapsed time in milliseconds in shouldFetchFromCachedResults. For example,
        // multiplier "2" and units 60 give 120.
        if (this.config.config.get("RefreshCacheUnitMultiplier") != null && this.config.config.get("RefreshCacheUnits") != null) {
            double units = Double.parseDouble((String) this.config.config.get("RefreshCacheUnitMultiplier"));
            refreshCacheTimeInterval = units * ((long)this.config.config.get("RefreshCacheUnits"));
        } else {
            refreshCacheTimeInterval = DateUtils.HOUR_IN_MILLIS;
        }

        contents = new ArrayList<>();

        // Read once here and reused as the format string by every later updateViewForDisplay call.
        template = TextAssetUtil.getAssetContent("CustomContentTemplate.html", this.getActivity().getAssets());

        // Runs from onActivityCreated, after onCreateView has inflated custom_content, so this
        // activity-level lookup finds the fragment's WebView.
        webView = (WebView)this.getActivity().findViewById(R.id.customWebview);
        // Page scripts may run and may ask to open new windows.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Link taps go through CustomWebViewClient, which can hand them to an outside app.
        webView.setWebViewClient(new CustomWebViewClient());

        String baseURL = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase ();
        long partId = this.config.pagePartID.intValue();
        String apiKey = AppConfig.getAPIKey();

        // For part ID 42 the URL ends in /custom_content/42.json?api_key=<key>&merged=1.
        serviceUrl = String.format(Locale.US, "%s%s/custom_content/%d.json?api_key=%s&merged=1",
                baseURL, apiBase, partId, apiKey);

        this.setUseCache(true);

        // An ad manager ID of 0 means the page has no ads, so the banner slot is hidden; otherwise
        // this fragment is passed as the BannerAdvertisementHandler.
        if (this.config.adManagerID.intValue() != 0) {
            AdvertisingDataHandler adHandler = new AdvertisingDataHandler(this.getActivity(), this.config.adManagerID);
            adHandler.loadAdvertising(this);
        } else {
            ImageButton button = (ImageButton)this.getActivity().findViewById(R.id.adBannerImageView);
            button.setVisibility(View.GONE);
        }
    }

    private void dataRetrievalShouldBegin () {
        Realm realm = Realm.getDefaultInstance();
        // Cached rows are matched on the page part ID, so only entries for this page are
        // considered.
        RealmResults<CachedCustomContent> results = realm.where(CachedCustomContent.class).equalTo("id", (long)this.config.pagePartID.intValue()).findAll();
        boolean fetchFromCache = shouldFetchFromCachedResults(results);

        if (fetchFromCache) {
            loadFromCache(results);
        } else {
            load();
        }
    }

    /**
     * With no cached rows this is false and the page loads from the network. Otherwise the cache
     * is used when it is fresh enough or the device is offline. With a one-hour interval, a copy
     * fetched 30 minutes ago gives 1,800,000 <= 3,600,000 and is used. A copy fetched two hours
     * ago, while online, forces a network load.
     */
    private boolean shouldFetchFromCachedResults (RealmResults<CachedCustomContent> cachedCustomContent) {
        boolean fetchFromCache = false;

        if (cachedCustomContent.size() >= 1) {
            // The fetch date of the last matching row decides freshness.
            CachedCustomContent cache = cachedCustomContent.get(cachedCustomContent.size() - 1);
            Date lastFetched = cache.getDateFetched();
            long difference = Calendar.getInstance().getTime().getTime() - lastFetched.getTime();
            fetchFromCache = ((difference <= this.refreshCacheTimeInterval) || !NetworkUtil.isInternetAvailable());
        }

        return fetchFromCache;
    }

    private void loadFromCache (RealmResults<CachedCustomContent> cachedCustomContent) {
        // Shows the first matching cached row, rebuilt into a CustomContent.
        CachedCustomContent cache = cachedCustomContent.first();

        CustomContent content = CachedCustomContent.getCustomContent(cache);
        contents.clear();
        contents.add(content);

        updateViewForDisplay(content);
    }

    private void load () {
        // Network path: the service URL is handed to the base class, and the result is handled in
        // parseResponse.
        setUrl(this.serviceUrl);
    }

    @Override
    protected void parseResponse(Object response) {
        // A null response means retrieval failed; the user gets a toast and the WebView keeps what
        // it showed before.
        if (response == null) {
            Toast toast = Toast.makeText(this.getActivity(), "Sorry, we're having a problem retrieving content. Please refresh to try again.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            this.content = new CustomContent((JSONObject)response);
            if (this.content != null) {
                contents.clear();
                contents.add(this.content);

                // The fresh content goes to CachedCustomContent before it is displayed, so the
                // Realm lookup in dataRetrievalShouldBegin has rows to find.
                CachedCustomContent.getCachedCustomContent(this.content);
                this.updateViewForDisplay(this.content);
            }
        }
    }

    @Override
    protected View updateViewForDisplay(CustomContent data, int position, View convertView, ViewGroup parent) {
        // List-row hook required by the base class. This page renders through the WebView, so the
        // row view is returned unchanged.
        return convertView;
    }

    protected void updateViewForDisplay (CustomContent content) {
        String baseURL = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();

        // The current time is used as a version query parameter, so each render asks for the
        // stylesheets under a new URL rather than a copy the WebView already cached.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US);
        String dateStr = formatter.format(new Date());
        String cssFormatter = "%s/sitefiles/%d/css/app.css?v=%s";
        String css = String.format(Locale.US, cssFormatter, baseURL, siteID, dateStr);

        String masterCSSFormatter = "%s/SiteFiles/%d/css/master.css?v=%s";
        String masterCSS = String.format(Locale.US, masterCSSFormatter, baseURL, siteID, dateStr);

        String formattedContent;
        // Template placeholders are filled in this order: site URL, app.css, then master.css if
        // enabled (else empty), then body. The body goes in as an argument, so a % inside it is
        // not parsed. A literal % in the template must be written as %%.
        if (this.config.useMasterCSS) {
            formattedContent = String.format(this.template, baseURL, css, masterCSS, content.getBody());
        } else {
            formattedContent = String.format(this.template, baseURL, css, "", content.getBody());
        }

        formattedContent = formattedContent.replace("=\"/assets/", String.format("=\"%s/assets/", AppConfig.getSiteURL()));

        // The asset base URL lets the template refer to bundled files by relative path.
        webView.loadDataWithBaseURL("file:///android_asset/", formattedContent, "text/html", "UTF-8", "null");
    }

    @Override
    protected List<CustomContent> getCachedResults() {
        // Returns the list that both loading paths fill, so it is empty until the first load.
        Log.d("GET_CACHED_RESULTS", this.contents.toString());
        return this.contents;
    }

    //
    //
    // ACTION BAR MENU
    //
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the hosting activity; the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    //
    // ADVERTISING DELEGATE CALLBACK
    //
    //


    @Override
    public void showAdvertisement(final Advertisement ad) {
        Log.v("AD", ad.toString());
        ImageButton adView = (ImageButton)this.getActivity().findViewById(R.id.adBannerImageView);
        if (ad.imageFileKey != null && !ad.imageFileKey.equals("")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            ImageDimensions dimensions;
            // Screens wider than 320 px get the double-resolution banner. A 720 px wide screen
            // gets double, and a 320 px one gets single.
            if (displayMetrics.widthPixels > 320) {
                dimensions = ImageDimensions.BANNER_DOUBLE_RESOLUTION;
            } else {
                dimensions = ImageDimensions.BANNER_SINGLE_RESOLUTION;
            }
            new FetchImageTask(adView, dimensions, null, null, null).execute(ad.imageFileKey);
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when the ad has no URL. If no viewer can be started, the
                    // exception is logged and the app does not crash.
                    if (ad.url != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ad.url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.v("ERROR", e.getMessage());
                        }
                    }
                }
            });
        } else {
            // An ad without an image key hides the banner.
            adView.setVisibility(View.GONE);
        }
    }

    //
    //
    // WEBVIEW CLIENT
    //
    //

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handledLink = false;
            // Any URL containing "pdf" anywhere, in any case, counts here, so both a .pdf file and
            // a path such as /pdfs/page open externally.
            Boolean isPDF = url.toLowerCase(Locale.US).contains("pdf");

            Boolean openInSafari = false;
            // Without the OpenLinksInSafari key, links stay inside the WebView unless they match
            // the PDF test.
            if (CustomContentFragment.this.config.config.containsKey("OpenLinksInSafari")) {
                openInSafari = (Boolean) CustomContentFragment.this.config.config.get("OpenLinksInSafari");
            }
            if (openInSafari || isPDF) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                handledLink = true;
            }

            return handledLink;
        }
    }
}
