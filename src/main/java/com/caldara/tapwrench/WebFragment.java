package com.caldara.tapwrench;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.Locale;

/**
 * Shows either inline HTML or a URL in a WebView. The source comes from the launching Intent's
 * extras when a TITLE extra is present, and from config otherwise.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends Fragment {

	/// Configuration object which can hold the URL.
	public ModuleConfig config;

	String htmlContent;
	ProgressDialog progressDialog;
	int refreshButtonId;
	String title;
	String url;
    Boolean loaded;
	WebView webView;
	String pausedUrl;

	public enum OPTIONS {
		FULLSCREEN,
		HTML,
		TITLE,
		URL
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.webview, container, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// post-init
		Intent intent = getActivity().getIntent();
		// The TITLE extra alone picks the source. Once it is present, the HTML and URL extras are
		// taken as they are, even if missing (null), and config is ignored.
		if (intent.getStringExtra(OPTIONS.TITLE.toString()) != null) {
			htmlContent = intent.getStringExtra(OPTIONS.HTML.toString());
			url = intent.getStringExtra(OPTIONS.URL.toString());
			title = intent.getStringExtra(OPTIONS.TITLE.toString());
		} else if (config != null) {
			url = config.getUrl();
			title = config.title;
		}

        // Stays false until the first page finishes. Until then every navigation, including
        // redirects, stays inside the WebView, and only later link taps can leave for an external
        // app.
        loaded = false;

		// create a progress dialog
		progressDialog = ProgressDialog.show(getActivity(), null, "Loading ...", true, true);

		// set the action bar title and add menu option
		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.setTitle(getPageTitle());
		setHasOptionsMenu(true);

		// wrap the view in a web page client so that we can handle a multitude of events
		WebViewClient webViewClient = new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// early show for progress dialog
				if (progressDialog != null) {
					progressDialog.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				// hide the progress dialog when the page finishes loading
				if (progressDialog != null) {
					progressDialog.hide();
				}
                loaded = true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

            // Returning true hands the link to an ACTION_VIEW activity instead of the WebView.
            // Returning false lets the WebView load it itself.
            public boolean shouldOverrideUrlLoading(WebView view, String urlToLoad) {
                if (loaded && shouldOpenLinksInBrowser()) {
                    Intent externalLink = new Intent(android.content.Intent.ACTION_VIEW);
                    externalLink.setData(Uri.parse(urlToLoad));
                    startActivity(externalLink);
                    return true;
                } else {
                    return false;
                }
            }
		};

		// find the web view and set the client
		webView = (WebView) getActivity().findViewById(R.id.customWebview);
		webView.setWebViewClient(webViewClient);

		// enable more exotic functionality
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		// setWebContentsDebuggingEnabled exists only from API 19, so older devices skip the call;
		// only debuggable builds open the page to a debugger.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppConfig.isDebuggable(getActivity())) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// enable plugins
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// load the URL if possible
		if (htmlContent == null || htmlContent.length() == 0) {
			// Inline HTML wins over the URL. The URL is loaded only when htmlContent is null or
			// empty.
			if (getUrl() != null && getUrl().length() != 0) {
				webView.loadUrl(getUrl());
			} else {
				Log.v("ERROR", "No content to load");
				// docs say this will dismiss it; if its not showing, its not an error
				progressDialog.dismiss();
			}
		} else {
			webView.loadData(htmlContent, "text/html", "UTF-8");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// track the view
		String trackingView = String.format(Locale.US, "Web View - %s", config.title);
		// The view name is "Web View - " plus the module title, so a title of "Menu" is tracked as
		// "Web View - Menu".
		AppConfig.trackView(getActivity(), trackingView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem refresh = menu.add("Refresh");
		refresh.setIcon(R.drawable.ic_action_refresh);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Keep the id the menu assigned so onOptionsItemSelected can recognise the refresh item.
		refreshButtonId = refresh.getItemId();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == refreshButtonId) {
			refreshWebView();
		} else if (itemId == android.R.id.home) { // respond to the action bar's Up/Home button
			// Up/Home closes the hosting activity rather than navigating back inside the page.
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// kill the dialog if it's still there
	@Override
	public void onPause() {
		super.onPause();
		// Nulling the dialog makes the page callbacks' null checks skip it if loading events
		// arrive after pause.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (webView != null) {
			// Kept so that onResume loads the page again.
			pausedUrl = webView.getUrl();
			webView.stopLoading();
			webView.loadUrl("");
			webView.reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause empties the WebView, so the page it held is loaded again.
		if (pausedUrl != null && pausedUrl.length() != 0) {
			webView.loadUrl(pausedUrl);
			pausedUrl = null;
		}
	}

	/**
	 * Looks the view up again from the activity and reloads whatever page it currently holds.
	 */
	public void refreshWebView() {
		WebView webView = (WebView) getActivity().findViewById(R.id.customWebview);
		webView.reload();
	}

	/**
	 * Takes URL and title from config only, never from the Intent. The HTML-before-URL priority is
	 * the same as in onActivityCreated.
	 */
	public void reloadCurrentURL() {
		if (config != null) {
			url = config.getUrl();
			title = config.title;
		}

		// load the URL if possible
		if (htmlContent == null || htmlContent.length() == 0) {
			if (getUrl() != null && getUrl().length() != 0) {
				webView.loadUrl(getUrl());
			} else {
				Log.v("ERROR", "No content to load");
				// docs say this will dismiss it; if its not showing, its not an error
				progressDialog.dismiss();
			}
		} else {
			webView.loadData(htmlContent, "text/html", "UTF-8");
		}
	}

	protected String getUrl() {
		return url;
	}

	/**
	 * True only for a non-null, non-empty URL.
	 */
	protected Boolean hasURL() {
		return getUrl() != null && getUrl().length() != 0;
	}

	protected String getPageTitle() {
		return title;
	}

	protected Boolean shouldOpenLinksInBrowser() {
        // An absent "OpenLinksInSafari" key keeps links inside the WebView. When present, the
        // value is cast to Boolean.
        return config.config.get("OpenLinksInSafari") != null ? (Boolean)config.config.get("OpenLinksInSafari") : false;
    }

}
