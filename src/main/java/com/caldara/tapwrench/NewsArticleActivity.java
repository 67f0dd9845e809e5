/*
 * Shows one news article passed in through its launch intent. onCreate reads the parcelled
 * article, puts its subject in the action bar and renders the subject as a heading, an optional
 * date and the body into an HTML asset template shown in a web view. onStart reports a screen view
 * named after the subject. The menu adds a share action, which sends the subject as plain text
 * through a chooser.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.caldara.tapwrench.models.NewsArticle;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsArticleActivity extends BaseActivity {
    /**
     * A compile-time constant, so it can serve as a switch case label; it is the id given to the
     * share menu item.
     */
    private final int shareButtonId = 0;
    private NewsArticle article;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must hold the article under the Parcels.NEWS_ARTICLE key, as
        // NewsFragment.onListItemClick puts it. onStart and shareButtonTapped read this field too.
        this.article = getIntent().getExtras().getParcelable(Parcels.NEWS_ARTICLE.toString());
        setContentView(R.layout.news_article);

        // Renders the weekday name, the full month name, the day without padding and a four-digit
        // year, all in US English.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.article.getSubject());
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        // Load news article into webview
        String newsContent = StringUtil.replaceYouTubeEmbeds(this.article.getBody(), "Open YouTube Video");
        String bodyToInsert;

        // The date paragraph is left out whenever the module has a ShowDate option at all. Only
        // when that option is absent does a grey date line appear between the heading and the
        // body. NewsFragment applies the same check to its list cells.
        if (TapWrenchApplication.getInstance().getCurrentModule().getOption("ShowDate") != null){
            bodyToInsert = String.format("<h1>%s</h1><p>%s</p>",
                    this.article.getSubject(),
                    newsContent);
        }
        else {
            bodyToInsert = String.format("<h1>%s</h1><p style='color:#999999'>%s</p><p>%s</p>",
                    this.article.getSubject(),
                    dateFormatter.format(this.article.getDatePublished()),
                    newsContent);
        }

        // The template is used as a format string, so it needs exactly one %s for the body, and
        // any literal percent sign in it must be written as %%.
        String html = String.format(TextAssetUtil.getAssetContent("NewsArticleTemplate.html", getAssets()), bodyToInsert);

        WebView wv = (WebView) findViewById(R.id.news_article_webview);
        // The base URL gives relative links and resources in the article a host to resolve
        // against.
        wv.loadDataWithBaseURL("http://site.example", html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String viewName = String.format(Locale.US, "News Item - %s", this.article.getSubject());
        AppConfig.trackView(this, viewName);
    }

    /**
     * Starts HomeDashboard with a plain intent and no flags on each tap.
     */
    public void onHomeButtonTapped(View view){
        Intent intent = new Intent(this, HomeDashboard.class);
        startActivity(intent);
    }
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem shareItem = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case shareButtonId:
                shareButtonTapped();
                break;
            case android.R.id.home:
                // Home finishes this activity, which returns to whatever started it.
                finish();
                break;
        }
        // The superclass still sees every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    public void shareButtonTapped(){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        String message = String.format("You've gotta check this out: '%s'", this.article.getSubject());

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // Wrapping the intent in a chooser makes the user pick an app each time instead of going
        // straight to a default.
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }


}
