/*
 * Shows a list of blog entries fetched as JSON, with a Refresh action in the action bar.
 * onActivityCreated picks the module config, builds the service URL from it, hands the URL to the
 * superclass with setUrl, and then calls loadData. parseResponse turns the response's
 * "BlogEntries" array into BlogItem objects and keeps them in a static list. getCachedResults and
 * onListItemClick read that same list. updateViewForDisplay fills each row with a month and day
 * from the publish date, the title, and a plain-text excerpt. Tapping a row opens BlogItemActivity
 * with that item.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.models.BlogItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that displays a list of blog entries
 */
public class BlogItemsFragment extends JsonListFragment<BlogItem> {

    /**
     * Static, so every instance shares it. parseResponse clears and refills this same list object
     * and returns it. onListItemClick indexes into it by row position.
     */
    private static List<BlogItem> blogItems = new ArrayList<BlogItem>();

    private SimpleDateFormat dateFormatter;
    private Boolean showDate;
    public ModuleConfig config;

    /**
     * onOptionsItemSelected compares the selected item's id against this value to detect Refresh.
     */
    private final int refreshButtonId = 0;

    public BlogItemsFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_items, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)  {
        super.onActivityCreated(savedInstanceState);

        AppConfig.load(getActivity());

        setHasOptionsMenu(true);

        dateFormatter = new SimpleDateFormat("MMM-dd", Locale.US);

        // A caller may set config before the fragment is attached; only when it is still null does
        // the fragment fall back to the application's current module.
        if(config == null)
            config = TapWrenchApplication.getInstance().getCurrentModule();

        showDate = (Boolean)config.getOption("ShowDate", true);
        ImageView banner = (ImageView) getActivity().findViewById(R.id.blog_banner);

        updateBannerImage(config, banner);

        final String siteUrl = config.getUrlForContent();
        final String apiBase = AppConfig.getAPIBase();

        final long blogId = config.pagePartID;
        final String apiKey = config.getApiKeyForContent();
        // Locale.US keeps the %d digits ASCII. Example: site S, API base A, id 12 and key K give
        // "SA/blogs/12.json?api_key=K".
        final String serviceUrl = String.format(Locale.US, "%s%s/blogs/%d.json?api_key=%s", siteUrl, apiBase, blogId, apiKey);

        // Set title
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setTitle(config.title);

        // The URL must be set before loadData runs, so that the load uses this blog's address.
        setUrl(serviceUrl);
        loadData(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConfig.trackView(getActivity(), "Blog");
    }

    @Override
    protected List<BlogItem> parseResponse(Object data) {
        // Clearing first means null data gives an empty list. If a JSONException happens partway
        // through, the entries parsed before the bad one are kept.
        blogItems.clear();
        if (data != null) {
            try {
                JSONObject response = (JSONObject) data;
                JSONArray items = response.getJSONArray("BlogEntries");

                for (int i = 0; i < items.length(); i++) {
                    BlogItem blogItem = new BlogItem(items.getJSONObject(i));
                    blogItems.add(blogItem);
                }
            } catch (JSONException e) {
            }
        }
        return blogItems;
    }

    @Override
    protected View updateViewForDisplay(BlogItem blogItem, int position, View view, ViewGroup parent) {

        if (view == null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.blog_items_list, null);
        }

        // "MMM-dd" in Locale.US gives values such as "Mar-07". Splitting on "-" yields "Mar" and
        // "07", because English month abbreviations have no hyphen.
        String published = dateFormatter.format(blogItem.getDatePublished());
        String monthPublished = published.split("-")[0];
        String dayPublished = published.split("-")[1];

        // When showDate is false, the whole date block is hidden rather than left blank.
        if(showDate) {
            ((TextView) view.findViewById(R.id.blog_items_list_month)).setText(monthPublished);
            ((TextView) view.findViewById(R.id.blog_items_list_day)).setText(dayPublished);
        }
        else {
            view.findViewById(R.id.blog_items_list_date).setVisibility(View.GONE);
        }
        TextView tv = (TextView) view.findViewById(R.id.blog_items_list_title);
        tv.setText(blogItem.getTitle());

        // Strip tags, collapse line breaks into spaces, and only then unescape. That way
        // "&lt;b&gt;" ends up as the literal text "<b>" instead of being stripped as a tag.
        String detail = blogItem.getText().replaceAll("<[^>]+>", "");
        // Runs of CR and LF become one space, so "Line one\r\nLine two" becomes "Line one Line
        // two".
        detail = detail.replaceAll("[\\n\\r]+", " ").trim();
        detail = StringEscapeUtils.unescapeHtml4(detail);
        tv = (TextView) view.findViewById(R.id.blog_items_list_detail);
        tv.setText(detail);

        return view;
    }

    @Override
    protected List<BlogItem> getCachedResults() {
        return blogItems;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position matches the shared static list filled by parseResponse.
        BlogItem item = blogItems.get(position);
        Intent intent = new Intent(getActivity(),  BlogItemActivity.class);
        Bundle b = new Bundle();
        b.putParcelable(Parcels.BLOG_ITEM.toString(), item);
        // The module's URL travels with the parcelled item so BlogItemActivity gets both.
        b.putString(Parcels.URL.toString(), config.getUrl());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem miRefresh = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");

        miRefresh.setIcon(R.drawable.ic_action_refresh);
        miRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        int itemId = item.getItemId();
        if(itemId == refreshButtonId) {
            // Refresh reloads from the URL set in onActivityCreated, then still falls through to
            // the superclass call below.
            loadData(false);
        }
        else if (itemId == android.R.id.home) {
            // Up closes the whole host activity instead of navigating within it.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
