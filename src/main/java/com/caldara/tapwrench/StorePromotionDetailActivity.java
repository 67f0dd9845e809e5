/*
 * Shows one store promotion, taken from the launching intent's extras, as HTML in a WebView. The
 * HTML is rendered from a Mustache template read from the app's assets. onCreate sets up the
 * action bar and calls setup, which fills the template and loads the result; onStart reports a
 * view name for tracking. A link tapped in the page is either left to the WebView or sent to an
 * external viewer, depending on a module config flag.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.caldara.tapwrench.models.StoreDirectoryPromotion;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.util.HashMap;
import java.util.Locale;

public class StorePromotionDetailActivity extends BaseActivity {

	private StoreDirectoryPromotion promotion;
	private WebView webView;

	public ModuleConfig config;
	private Template template;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custom_content);
		config = TapWrenchApplication.getInstance().getCurrentModule();
		promotion = getIntent().getExtras().getParcelable(Parcels.SELECTED_PROMOTION.toString());

		AppConfig.load(this);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(promotion.title);
		bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

		setup();
	}

	@Override
	public void onStart() {
		super.onStart();
		String viewName = String.format(Locale.US, "Store Promotion Detail - %s - %s", promotion.storeName, promotion.title);
		AppConfig.trackView(this, viewName);
	}

	private void setup() {

		webView = (WebView) findViewById(R.id.customWebview);
		webView.setWebViewClient(new CustomWebViewClient());

		String templateFile = "PromotionTemplate.mustache";
		String tpl = TextAssetUtil.getAssetContent(templateFile, this.getAssets());

		// HTML escaping is off, so plain-text values go through htmlText first, while detail and
		// finePrint are inserted as given.
		template = Mustache.compiler().escapeHTML(false).compile(tpl);

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("siteID", AppConfig.getSiteID().toString());
		data.put("hasImage", promotion.hasImage());
		data.put("hasStoreImage", promotion.hasStoreImage());
		data.put("detail", promotion.description == null ? "" : promotion.description);

		// Fine print that is null, empty or the literal text "null" renders as nothing.
		if(promotion.finePrint == null || promotion.finePrint.equals("") || promotion.finePrint.equals("null")) {
			data.put("finePrint", "");
		}
		else {
			data.put("finePrint", promotion.finePrint);
		}

		data.put("imageFileName", htmlText(promotion.image));
		data.put("name", htmlText(promotion.title));
		data.put("storeImageName", htmlText(promotion.storeImage));
		data.put("storeLogoImageName", htmlText(promotion.storeLogo));
		data.put("validDates", htmlText(promotion.getValidDates()));

		String content = template.execute(data);
		String assetURL = AppConfig.getSiteURL();
		// Root-relative asset paths become absolute against the site URL: an attribute value
		// starting /assets/logo.png becomes the site URL followed by /assets/logo.png.
		content = content.replace("=\"/assets/", String.format("=\"%s/assets/", assetURL));
		// Any other relative reference resolves against the app's bundled assets.
		webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", "null");

	}

	private static String htmlText(String value) {
		// Encodes HTML special characters; null passes through unchanged.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(menuItem);
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// When the flag is true the link goes to an ACTION_VIEW intent, and returning true
			// stops the WebView from loading it; otherwise returning false lets the WebView load
			// it in place.
			if(config.config.containsKey("OpenLinksInSafari")) {
				Boolean openLinksInSafari = (Boolean) config.config.get("OpenLinksInSafari");
				if(openLinksInSafari) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				}
			}

			return false;
		}
	}
}
