/*
 * Base for module screens. On create it takes the application's current module, places that
 * module's fragment in a container layout under a fixed tag, and sets up the action bar with the
 * module title, the app bar color and an up button that finishes the activity. Subclasses can
 * override loadContent or loadModuleFragment to change how the content is placed.
 */
package com.caldara.tapwrench;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class BaseFragmentActivity extends BaseActivity {

	protected static String FRAGMENT_TAG = "ModuleFragment";
	protected ModuleConfig config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("TAG!!!!!!", "start from basefragmentactivity");

		// Must be assigned before loadContent, because loadModuleFragment asks this config for the
		// fragment to show.
		config = TapWrenchApplication.getInstance().getCurrentModule();

		loadContent();

		// set up action bar
		ActionBar actionbar = getSupportActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(AppConfig
				.getBarColor()));
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(this.config.title);
		actionbar.setBackgroundDrawable(new ColorDrawable(AppConfig
				.getBarColor()));
	}

	protected void loadModuleFragment() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// replace removes any fragment already in fragmentContainer; FRAGMENT_TAG lets the new one
		// be found by tag later.
		transaction.replace(R.id.fragmentContainer,
				this.config.getFragment(), FRAGMENT_TAG);
		transaction.commit();
	}

	protected void loadContent() {
		setContentView(R.layout.fragment_container);

		loadModuleFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
