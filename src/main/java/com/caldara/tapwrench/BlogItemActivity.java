/*
 * Displays one blog post in a WebView and lets the user share a link to it. onCreate reads the
 * current module's ShowDate option and the BlogItem and URL passed as intent extras. It builds
 * HTML from the title, an optional date and the body, passing the body through
 * StringUtil.replaceYouTubeEmbeds with the label Open YouTube Video. That HTML is placed inside
 * the BlogItemTemplate.html asset. Links tapped inside the page are sent out through an
 * ACTION_VIEW intent instead of loading in the WebView. The share action builds the post URL from
 * the passed URL and sends a plain-text message through a chooser.
 */
package com.caldara.tapwrench;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldara.tapwrench.models.BlogItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.util.Locale;

/**
 * JavaScript is enabled on the post WebView in onCreate, and this annotation silences the lint
 * warning about it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BlogItemActivity extends BaseActivity {

	// MODULE
	private ModuleConfig config;

	// DATA
	private BlogItem blogItem;
	private String blogUrl;

	// SETTINGS
	private Boolean showDate;

	/**
	 * Id for the share menu item, checked in onOptionsItemSelected alongside android.R.id.home.
	 */
	private static int shareButtonId = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.load(this);
		
		this.config = TapWrenchApplication.getInstance().getCurrentModule();

		// ShowDate is passed true as the fallback, and the stored option is cast to Boolean.
		this.showDate = (Boolean) config.getOption("ShowDate", true);

		// The launching intent must carry extras holding a parcelable BLOG_ITEM, because
		// getExtras() returns null when none were put and this chain then throws.
		this.blogItem = getIntent().getExtras().getParcelable(
				Parcels.BLOG_ITEM.toString());

		// Kept for the share action; it is null if the launching intent did not supply the extra.
		this.blogUrl = getIntent().getStringExtra(Parcels.URL.toString());

		setContentView(R.layout.blog_item);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);

		actionbar.setTitle(blogItem.getTitle());

		
		
		// body
		String blogItemContent = "";
				
		String html = StringUtil.replaceYouTubeEmbeds(blogItem.getText(), "Open YouTube Video");
		
		if (showDate) {
			blogItemContent = String
					.format("<h1>%s</h1>" +
							"<p style='color:#999999'>%s</p>" +
							"<p>%s</p>",
							blogItem.getTitle(),
							blogItem.getDisplayDate(),
							html);
		} else {
			blogItemContent = String
					.format("<h1>%s</h1>" +
							"<p>%s</p>",
							blogItem.getTitle(),
							html);
		}

		String template = TextAssetUtil.getAssetContent("BlogItemTemplate.html",
				getAssets());

		// The template is itself a format string: the post HTML fills its first %s, so a lone %
		// elsewhere in the asset makes String.format throw.
		String blogItemHTML = String.format(template, blogItemContent);

		WebView webView = (WebView) this.findViewById(R.id.blog_item_webview);

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes the page's resources load from the network each time instead of from
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The site URL serves as the base, so relative links and images in the post resolve
		// against the site.
		webView.loadDataWithBaseURL(AppConfig.getSiteURL(), blogItemHTML,
				"text/html", "UTF-8", null);

	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			// Returning true after starting ACTION_VIEW keeps every navigation out of this
			// WebView, so tapped links open in another app.
			return true;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracked view name includes the post title, for example Blog Entry - Spring Update.
		String viewName = String.format(Locale.US, "Blog Entry - %s", blogItem.getTitle());
		AppConfig.trackView(this, viewName);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuItem shareButton = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
		shareButton.setIcon(R.drawable.ic_action_share);
		shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		int id = item.getItemId();
		
		if (id == shareButtonId) {
			onShareButtonTapped();
		}
		else if (id == android.R.id.home) {
			finish();
		}
			
	    return super.onOptionsItemSelected(item);
	}
	
	public void onShareButtonTapped() {
		Log.v("SLUG", blogItem.getSlug());
	
		AppConfig.load(this);
		
		// The share link is built from the URL extra (the module's full URL) passed in when the
		// activity was launched.
		String url = blogItem.getUrlForPost(blogUrl);
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("You've gotta check this blog post, '%s' at %s", blogItem.getTitle(), url));
		startActivity(Intent.createChooser(intent, "Share with"));			
	}
}
