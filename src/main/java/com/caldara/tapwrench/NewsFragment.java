/*
 * Lists news articles for the current module from a JSON endpoint. It builds the request URL from
 * app config and the module's page part id and gives it to the JsonListFragment base before
 * loading. parseResponse turns each response into a NewsFeed kept in newsFeed, and
 * getCachedResults serves that same feed's articles. updateViewForDisplay fills one list cell per
 * article. Tapping a row parcels the article at that position into NewsArticleActivity, the
 * Refresh item reloads, and Home finishes the host activity.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.models.NewsFeed;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class NewsFragment extends JsonListFragment<NewsArticle> {
    /**
     * A compile-time constant, so it can be a switch label; it is the Refresh item's id.
     */
    private final int refreshButtonId = 0;
    /**
     * This list's own last parsed feed. List click positions index into it.
     */
    private NewsFeed newsFeed;
    /**
     * Built in onActivityCreated, so cells can only be filled after that has run.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Whoever creates the fragment may set this. If it is still null in onActivityCreated, the
     * application's current module is used.
     */
    public ModuleConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Config is loaded before its site URL, API base and key are read below.
        AppConfig.load(getActivity());

        dateFormatter = new SimpleDateFormat("MMM-dd", Locale.US);
        if (config == null){
            config = TapWrenchApplication.getInstance().getCurrentModule();
        }



        String baseURL = AppConfig.getSiteURL();
        String apiBase = AppConfig.getAPIBase();
        // intValue narrows the id to int before it is widened to long.
        long pagePartID = config.pagePartID.intValue();
        String apiKey = AppConfig.getAPIKey();

        // No separator is added between the site URL and the API base. For page part 42 the path
        // ends in news/42.json, with the key as the api_key query value.
        String URL = String.format(Locale.US, "%s%s/news/%d.json?api_key=%s",
                baseURL,
                apiBase,
                pagePartID,
                apiKey);

        // Make the assignment of the URL variable to the url property
        // of our base class, which will take care of building the request
        // and parsing the JSON into the list of items.
        setUrl(URL);
        // setUrl has to be called first so that this load uses the new URL.
        loadData();

        ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.config.title);

        // The banner is looked up in the activity's view tree, not in the fragment's own view.
        ImageView headerImageView = (ImageView)getActivity().findViewById(R.id.news_banner);
        updateBannerImage(this.config, headerImageView);

    }

    @Override
    public void onStart(){
        super.onStart();
        AppConfig.trackView(this.getActivity(), "News");
    }

    /**
     * A null response shows a toast and returns null. Any other response replaces the feed.
     */
    @Override
    protected List<NewsArticle> parseResponse(Object response){
        List<NewsArticle> articles = null;
        if (response == null){
            // The toast takes its context from the base class's adapter.
            Toast toast = Toast.makeText(this.adapter.context,
                    "Sorry, we're having a problem retrieving news items. Please refresh to try again.",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {

            // Each successful response replaces the whole feed rather than adding to it.
            newsFeed = new NewsFeed((JSONObject) response);
            articles = newsFeed.getArticles();
        }

        return articles;
    }

    @Override
    protected View updateViewForDisplay(NewsArticle article, int index, View cell, ViewGroup parent) {
        if (cell == null) {
            // If we were handed a null view, we need to instantiate it.
            cell = getActivity().getLayoutInflater().inflate(R.layout.news_list, null);
        }

        // With "MMM-dd" in US English, a January 7 date gives "Jan-07", and splitting on the
        // hyphen yields month "Jan" and day "07". US short month names contain no hyphen, so there
        // are exactly two parts.
        String dateString = this.dateFormatter.format(article.getDatePublished());
        String[] dateParts = dateString.split("-");
        String month = dateParts[0];
        String day = dateParts[1];
        // Visibility is set in both branches because a recycled cell can arrive in either state. A
        // ShowDate option that is present hides the stamp.
        if (this.config.getOption("ShowDate") != null){
            LinearLayout datestamp = (LinearLayout) cell.findViewById(R.id.news_date_stamp);
            datestamp.setVisibility(View.GONE);

        }
        else {
            LinearLayout datestamp = (LinearLayout) cell.findViewById(R.id.news_date_stamp);
            datestamp.setVisibility(View.VISIBLE);

            TextView monthBox = (TextView) cell.findViewById(R.id.news_list_month);
            monthBox.setText(month);
            TextView dayBox = (TextView) cell.findViewById(R.id.news_list_day);
            dayBox.setText(day);
        }

        TextView titleBox = (TextView) cell.findViewById(R.id.news_list_title);
        titleBox.setText(article.getSubject());

        // Tags are stripped and runs of CR or LF become one space before the text is unescaped.
        // This means an escaped "&lt;b&gt;" ends up as visible text and is not removed. For
        // example, "<p>A &amp; B</p>\n" becomes "A & B". The short description must not be null.
        String shortDescription = StringEscapeUtils.unescapeHtml4(article.getShortDescription()
                .replaceAll("<[^>]+>", "")
                .replaceAll("[\\n\\r]+", " ")
                .trim());
        TextView descriptionBox = (TextView) cell.findViewById(R.id.news_list_detail);
        descriptionBox.setText(shortDescription);

        return cell;
    }

    @Override
    protected List<NewsArticle> getCachedResults(){
        // Before any response arrives, an empty default NewsFeed is created so the method can
        // return its article list instead of failing on null.
        if (newsFeed == null){
            newsFeed = new NewsFeed();
        }
        return newsFeed.getArticles();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row position is used directly as an index into the articles of the most recently
        // parsed feed.
        NewsArticle article = newsFeed.getArticles().get(position);

        Intent intent = new Intent(getActivity(), NewsArticleActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one NewsArticleActivity.onCreate reads.
        bundle.putParcelable(Parcels.NEWS_ARTICLE.toString(), article);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refreshItem.setIcon(R.drawable.ic_action_refresh);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case refreshButtonId:
                // Reloads through the base class with false as the argument, unlike the call
                // without arguments in onActivityCreated.
                this.loadData(false);
                break;
            case android.R.id.home:
                // Home finishes the host activity rather than navigating to a parent screen.
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
