/*
 * Shows an RSS news list for one language chosen from the module config. dataRetrievalShouldBegin
 * reads that language's articles from the Realm cache when they are recent enough or the device is
 * offline. Otherwise it requests the feed through Volley, parses the XML with SAX, merges the
 * articles into newsArticles and caches them. onCreate opens the preferences before
 * onActivityCreated reads the saved language from them. Picking another language or tapping
 * refresh clears the shown list and reruns retrieval, and the isLoading flag blocks refresh during
 * a load. Tapping a row makes a PAGE module for the article's URL the current module and opens
 * WebActivity.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.NewsArticleFromRSS;
import com.caldara.tapwrench.models.NewsFeedFromRSS;
import com.caldara.tapwrench.models.cached.CachedArticle;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.NetworkUtil;
import com.caldara.tapwrench.util.NewsFeedFromRSSHelper;
import com.caldara.tapwrench.util.RSSFeedXMLContentHandler;
import com.caldara.tapwrench.util.StringPickerDialog;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NewsFromRSSFragment extends ListFragment
        implements  AdapterView.OnItemClickListener,
    StringPickerDialog.OnPickerClickListener{


    boolean allPagesWereLoaded;
    /**
     * Set at the start of dataRetrievalShouldBegin and cleared when the cache path finishes or the
     * network answer or error arrives. refreshData does nothing while it is set.
     */
    boolean isLoading;
    boolean loadingMoreNews;
    Integer numberOfPagesLoaded;
    NewsFeedFromRSS newsFeed;
    /**
     * The list that both adapters created here wrap. In this class, entries are added only by
     * addArticleToNews, which keeps titles unique, and the list is emptied in updateFeed.
     */
    ArrayList<NewsArticleFromRSS> newsArticles;
    ArrayList<String> availableLanguages;
    HashMap<String, String> availableLanguagesNames;
    /**
     * The language code used for cache queries, the feed and the stored preference. It stays null
     * when the config lists no languages.
     */
    String newsLanguage;
    public ModuleConfig config;

    /**
     * The maximum cache age in milliseconds. A multiplier of "60000" with 5 units gives 300000, so
     * articles fetched up to five minutes ago are reused.
     */
    double refreshCacheTimeInterval;

    private SharedPreferences settings;

    /**
     * Starts as Menu.NONE and is overwritten with the settings item's id when that item is added.
     */
    private int settingsButtonId = Menu.NONE;
    /**
     * The id of the item that triggers refreshData.
     */
    private int refreshId = 1;

    private final String CONFIG = "CONFIG";
    private final String NEWS_LANGUAGE = "NEWS_LANGUAGE";

    RealmResults<CachedArticle> cachedArticles;

    RequestQueue requestQueue;





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are drawn without separators, and clicks go to onItemClick.
        getListView().setDivider(null);
        getListView().setOnItemClickListener(this);

        // A config that onCreate restored or that the creator set takes precedence over the
        // application's current module.
        if (config == null){
            config = TapWrenchApplication.getInstance().getCurrentModule();
        }

        ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        // TabTitle must be a String, or the cast throws.
        actionBar.setTitle((String)config.config.get("TabTitle"));

        numberOfPagesLoaded = 0;
        newsArticles = new ArrayList<NewsArticleFromRSS>();

        // The saved language, else the first listed one, is shown. If the list is null or empty,
        // newsLanguage stays null. onCreateOptionsMenu reads the list's size, so the config is
        // expected to provide it.
        availableLanguages = (ArrayList<String>)config.config.get("AvailableLanguages");
        availableLanguagesNames = (HashMap<String,String>)config.config.get("ScreenTitle");

        if (availableLanguages != null && availableLanguages.size() > 0){
            newsLanguage = settings.getString(NEWS_LANGUAGE, availableLanguages.get(0));
            // A stored language that is no longer offered falls back to the first one; for
            // example, a stored "fr" with the list ["en","de"] gives "en".
            if (!availableLanguages.contains(newsLanguage)) newsLanguage = availableLanguages.get(0);
        }



        // The feed gets the chosen language and a shallow copy of the config map.
        newsFeed = new NewsFeedFromRSS(newsLanguage,
                new HashMap<String,Object>(config.config));

        // RefreshCacheUnitMultiplier must be a numeric string and RefreshCacheUnits a Long;
        // otherwise parsing or unboxing throws.
        refreshCacheTimeInterval = Double.parseDouble((String)config.config.get("RefreshCacheUnitMultiplier")) * (long)config.config.get("RefreshCacheUnits");



        setHasOptionsMenu(true);
        // The cache path sets the adapter before this call returns, while the network path sets it
        // later in the response callback.
        dataRetrievalShouldBegin();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the saved config and making it the current module again undoes the swap that
        // onItemClick made when this fragment is recreated. onActivityCreated then keeps this
        // config rather than falling back.
        if (savedInstanceState != null) {
            config = (ModuleConfig) savedInstanceState.getParcelable(CONFIG);
            TapWrenchApplication.getInstance().setCurrentModule(config);
        }

        // Preferences file named after this class; the chosen language is written here on save and
        // read back when the screen is next created.
        settings =  getActivity().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    @Override
    public void onStart(){
        super.onStart();
        AppConfig.trackView(this.getActivity(), "RSS News");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null){
            outState = new Bundle();
        }
        // Saving the config here is what allows onCreate to restore it.
        outState.putParcelable(CONFIG, config);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(NEWS_LANGUAGE, newsLanguage);
        // The language is written with a synchronous commit on every save, so onActivityCreated
        // reads it back the next time the screen is created.
        editor.commit();

        super.onSaveInstanceState(outState);
    }

    private void dataRetrievalShouldBegin(){
        isLoading = true;

        // The query filters on newsLanguage, so that field must already be set by
        // onActivityCreated or onPickerClicked.
        Realm realm = Realm.getDefaultInstance();

        RealmResults<CachedArticle> resultInCache = realm.where(CachedArticle.class)
                .equalTo("language", newsLanguage)
                .findAll();

        // An empty result always goes to the network.
        if (shouldFetchFromCachedResults(resultInCache)){
            getDataFromCachedResults(resultInCache);
        }else{
            getDataFromFeed();
        }
    }

    private void refreshData(){
        // Ignored while a load is running, so a second tap cannot start a parallel reload.
        if (!isLoading){
            CachedArticle.cleanCache(newsLanguage);
            updateFeed();
        }

    }

    private boolean shouldFetchFromCachedResults(RealmResults resultsInCache){
        boolean fetch = false;

        if (resultsInCache.size() >= 1){
            // The last entry of the results supplies the fetch date for the whole set.
            Date cachedDate = ((CachedArticle) resultsInCache.get(resultsInCache.size() - 1))
                    .getDateFetched();

            long diff = Calendar.getInstance().getTime().getTime() - cachedDate.getTime();

            // With an interval of 300000 ms, an age of 200000 uses the cache. An age of 400000
            // goes to the network when the internet is available and still uses the cache when it
            // is not.
            fetch = diff <= refreshCacheTimeInterval || !NetworkUtil.isInternetAvailable();
        }

        return fetch;
    }

    private void getDataFromCachedResults(RealmResults<CachedArticle> resultsInCache){
        // The list comes from a fresh query in articlesFromCache for newsLanguage, not from
        // resultsInCache.
        buildNews(articlesFromCache());
        setListAdapter(new NewsArticleAdapter(getActivity(), newsArticles));
        isLoading = false;
    }

    private void buildNews(ArrayList<NewsArticleFromRSS> articles){
        for (NewsArticleFromRSS article : articles){
            addArticleToNews(article);
        }
    }

    private void addArticleToNews(NewsArticleFromRSS newArticle){
        for (NewsArticleFromRSS article : newsArticles){
            // Matching is by exact title, and the first copy is kept. With A and B shown and B and
            // C incoming, only C is added.
            if (article.getTitle().equals(newArticle.getTitle())){
                return;
            }
        }

        newsArticles.add(newArticle);
    }

    private void getDataFromFeed(){
        shouldBeginDataRetrieval();
    }

    private void shouldBeginDataRetrieval(){
        // Captured so the callback can compare the language at request time with the one current
        // when the answer arrives.
        final String language = newsLanguage;

        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the full response body at debug level.
                Log.d("TAG", response);
                // A late answer for a language that was left meanwhile is dropped.
                if (!language.equals(newsLanguage)) return;

                try{
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser sp = factory.newSAXParser();
                    XMLReader xmlReader = sp.getXMLReader();
                    // Never resolve external entities from the feed
                    xmlReader.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    RSSFeedXMLContentHandler handler = new RSSFeedXMLContentHandler();
                    // The handler is given the same newsFeed that is passed to the request below.
                    handler.setNewsFeed(newsFeed);
                    xmlReader.setContentHandler(handler);

                    InputSource is = new InputSource(new StringReader(response));
                    is.setEncoding("UTF-8");
                    xmlReader.parse(is);

                    // Copied into a new list before being merged and cached.
                    ArrayList<NewsArticleFromRSS> articlesArray =
                            new ArrayList<NewsArticleFromRSS>(handler.getArticles());

                    buildNews(articlesArray);
                    // Articles are cached only after a successful parse; a parse failure skips
                    // both the merge and the caching.
                    cacheArticles(articlesArray);

                }catch(Exception ex){
                    Log.d("XML","SAXXMLParser: parse() failed:" + ex.getLocalizedMessage());
                }
                finally {
                    // Runs after success or failure, so either way a new adapter over newsArticles
                    // replaces the old one and loading ends.
                    setListAdapter(new NewsArticleAdapter(getActivity(), newsArticles));
                    isLoading = false;
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("TAG", volleyError.toString());
                // Only clears the flag; no adapter is set, so the list stays as it was.
                isLoading = false;
            }
        };


        // Created on the first network load and reused after that.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        RSSFeedService.retrieveNewsArticle(newsFeed, requestQueue, success, error);

    }

    private void cacheArticles(ArrayList<NewsArticleFromRSS> articles){
        for (NewsArticleFromRSS article : articles){
            // Each article goes through CachedArticle.getCachedArticle. The first null result
            // makes the loop call cleanCache for this language and stop, and the remaining
            // articles are not processed.
            CachedArticle cachedArticle = CachedArticle.getCachedArticle(article, newsLanguage);
            if (cachedArticle == null ){
                CachedArticle.cleanCache(newsLanguage);
                break;
            }
        }
    }

    private ArrayList<NewsArticleFromRSS> articlesFromCache(){
        ArrayList<NewsArticleFromRSS> array = new ArrayList<NewsArticleFromRSS>();

        Realm realm = Realm.getDefaultInstance();

        // The results are also kept in the cachedArticles field.
        cachedArticles = realm.where(CachedArticle.class)
                .equalTo("language", newsLanguage)
                .findAll();

        for (CachedArticle cachedArticle : cachedArticles) {
            NewsArticleFromRSS article = CachedArticle.getNewsArticle(cachedArticle);
            array.add(article);
        }

        return array;
    }

    private void updateFeed(){
        // The feed is switched before the reload so that the network path requests the new
        // language.
        newsFeed.changeToFeed(newsLanguage);

        // The adapter holds this same list, so clearing it and notifying empties the screen before
        // the reload. There is no adapter yet while the first load runs or after it failed.
        newsArticles.clear();
        if (getListAdapter() != null) ((NewsArticleAdapter)getListAdapter()).notifyDataSetChanged();

        // The reload makes the same cache-or-network decision as the first load.
        dataRetrievalShouldBegin();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {



        // This item uses refreshId, so onOptionsItemSelected routes it to refreshData whatever its
        // title.
        MenuItem refreshItem = menu.add(Menu.NONE, refreshId, Menu.NONE, "Log Out");
        refreshItem.setIcon(R.drawable.refresh);
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The settings item appears only when more than one language is offered.
        if (availableLanguages.size() > 1){
            MenuItem settingsItem = menu.add("Settings");
            settingsItem.setIcon(R.drawable.ic_action_settings);
            settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            settingsButtonId = settingsItem.getItemId();
        }




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemID = item.getItemId();

        // The settings id is compared first; a tap that matches neither id only reaches the
        // superclass.
        if (itemID == settingsButtonId){
            showLanguagePicker();
        }else if (itemID == refreshId) {
            refreshData();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showLanguagePicker(){
        // Choice i is the display name of language i from the ScreenTitle map, which lets
        // onPickerClicked map the picker index back to availableLanguages. A language without a
        // name gives a null entry.
        String[] choices= new String[availableLanguages.size()];
        for(int i = 0; i < availableLanguages.size(); i++){
            choices[i] = availableLanguagesNames.get(availableLanguages.get(i));
        }

        // The picker opens with the first entry preselected, whichever language is current.
        StringPickerDialog picker = StringPickerDialog.newInstance("Available Feeds", choices, 0);
        picker.setOnPickerClickListener(this);
        picker.show(getChildFragmentManager(), "LanguagePicker");
    }

    @Override
    public void onPickerClicked(String whichButton, String value, int index) {
        // Only the index is used; the button and the value are ignored.
        newsLanguage = availableLanguages.get(index);
        updateFeed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsArticleFromRSS articleFromRSS = newsArticles.get(position);

        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("Kind", "PAGE");
        // The page title is the ScreenTitle name for the current language.
        conf.put("Title", ((Map)config.config.get("ScreenTitle")).get(newsLanguage));
        conf.put("URL", articleFromRSS.getUrl());

        ModuleConfig newConfig = new ModuleConfig(conf);
        // The current module is replaced before the URL check, so an empty URL still changes it
        // without opening a page.
        TapWrenchApplication.getInstance().setCurrentModule(newConfig);

        if (!"".equals(articleFromRSS.getUrl())){
            Intent intent = new Intent(getActivity(), WebActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Holds the list by reference, so changes to newsArticles show after notifyDataSetChanged.
     */
    public class NewsArticleAdapter extends BaseAdapter {
        private Context mContext;
        private List<NewsArticleFromRSS> items;

        public NewsArticleAdapter(Context context, List<NewsArticleFromRSS> items){
            this.mContext = context;
            this.items = items;
        }
        @Override
        public int getCount() {return items.size();}

        public Object getItem(int i){return items.get(i);}
        /**
         * The row id is the article's own id rather than its position.
         */
        public long getItemId(int i){return items.get(i).getId();}

        public View getView(final int position, View view, ViewGroup parent){
            boolean createView = view == null;
            if(createView){
                TapWrenchApplication.getInstance().getCurrentModule();
                // Inflated only when no recycled view is passed in; a recycled row is refilled
                // below.
                view = getActivity().getLayoutInflater().inflate(R.layout.news_from_rss_item, null);
            }

            NewsArticleFromRSS newsArticleFromRSS = (NewsArticleFromRSS)getItem(position);
            ModuleConfig config = NewsFromRSSFragment.this.config;

            TextView title = (TextView)view.findViewById(R.id.newsTitle);
            TextView preview = (TextView)view.findViewById(R.id.newsPreview);
            ImageView icon = (ImageView) view.findViewById(R.id.newsIcon);

            title.setText(newsArticleFromRSS.getTitle());
            // Colors, fonts and sizes are read from the config each time a row is bound.
            title.setTextColor(NewsFeedFromRSSHelper.getTitleColor(config.config));
            title.setTypeface(Typeface.create(NewsFeedFromRSSHelper.getTitleFontName(config.config), Typeface.NORMAL));
            // longValue drops any fraction, so 14.5 becomes 14; the size is taken in scaled
            // pixels.
            title.setTextSize(NewsFeedFromRSSHelper.getTitleFontSize(config.config).longValue());

            preview.setText(newsArticleFromRSS.getPreview());
            preview.setTextColor(NewsFeedFromRSSHelper.getBodyColor(config.config));
            preview.setTypeface(Typeface.create(NewsFeedFromRSSHelper.getBodyFontName(config.config), Typeface.NORMAL));
            preview.setTextSize(NewsFeedFromRSSHelper.getBodyFontSize(config.config).longValue());

           // A null or empty media URL loads the placeholder itself, which also replaces an image
           // left on a recycled row.
           if (newsArticleFromRSS.getMediaURL() != null && !newsArticleFromRSS.getMediaURL().equals("")){
               Picasso.with(mContext)
                       .load(newsArticleFromRSS.getMediaURL())
                       .placeholder(R.drawable.directory_image_placeholder)
                       .into(icon);
           }else {
               Picasso.with(mContext)
                       .load(R.drawable.directory_image_placeholder)
                       .into(icon);
           }


            return view;

        }
    }
}
