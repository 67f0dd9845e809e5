/*
 * Shows an about screen for the module currently selected on the application singleton: an action
 * bar title, a description, an optional banner drawable and one button per configured link.
 * onCreateView only inflates the layout, and onActivityCreated reads the AboutModuleConfig and
 * fills the views through the host activity. Tapping a link button makes that link the
 * application's current module and starts its activity. When login is required and a session
 * exists, the options menu offers a log-out item that clears the session and, inside
 * DrawerNavigationActivity, shows the login fragment.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.tapwrench.util.AboutModuleConfig;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.UserSession;

import java.util.Iterator;

public class AboutFragment extends Fragment {
	
	/**
	 * Set in onActivityCreated by casting the application's current module, so that module must be
	 * an AboutModuleConfig or the cast throws ClassCastException.
	 */
	public AboutModuleConfig config;
	
	/**
	 * Menu item id for the log-out action, matched in onOptionsItemSelected.
	 */
	private final int logoutButtonId = 0;
	
	@Override	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		this.setHasOptionsMenu(true);
		
		// The current module has to be set on the application before this screen opens, because
		// its config drives every view below.
		config = (AboutModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();
		
		// Assumes the host is an ActionBarActivity; any other host makes this cast throw.
		ActionBar actionbar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(config.title);
		
		TextView textView = (TextView) getActivity().findViewById(R.id.description_text);
		textView.setText(config.description);
		
		ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.about_scrollview);
		scrollView.setSmoothScrollingEnabled(true);
		
		updateBannerImage();
		
		updateLinkButtons();
	}

	@Override
	public void onStart() {
		super.onStart();
		AppConfig.trackView(getActivity(), "About");
	}
		
	protected void updateBannerImage() {
		
		ImageView imageView = (ImageView) getActivity().findViewById(R.id.header_image);
		
		if (config.getBanner() != "") {
			// Looks up the banner name as a drawable in this app's package; getIdentifier returns
			// 0 when no drawable has that name, and the image is then hidden.
			int resId = getResources().getIdentifier(config.getBanner(), "drawable", getActivity().getPackageName());
			if (resId > 0) {
				imageView.setImageResource(resId);	
			}
			else {
				imageView.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
	
	protected void updateLinkButtons() {
		
		LinearLayout contentLayout = (LinearLayout) getActivity().findViewById(R.id.content_layout);
		
		// Each link is a ModuleConfig, and one Button is appended to content_layout per link in
		// list order.
		Iterator<ModuleConfig> iterator = config.links.iterator(); 
		
		ModuleConfig link;
		
		while (iterator.hasNext()) {
			
			link =  iterator.next();
			
			Log.v("LINK", link.toString());
			
			Button button = new Button(getActivity());
			button.setText(link.title);
			// Storing the link config as the tag lets the shared click handler recover which link
			// was tapped.
			button.setTag(link);
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLinkButtonTapped(v);	
				}
			});
			
			contentLayout.addView(button);
		}
		
	}
	
	protected void onLinkButtonTapped(View view) {
		ModuleConfig selectedModule = (ModuleConfig) view.getTag();
		
		// Set before starting the activity so that an activity reading the current module in
		// onCreate, as BaseFragmentActivity does, sees this link.
		TapWrenchApplication.getInstance().setCurrentModule(selectedModule);
		
		Intent intent = new Intent(getActivity(), selectedModule.getActivity());
		startActivity(intent);
	}
	
	//ACTION BAR ACTIONS
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The log-out item appears only when the app requires login and a session is active for
		// this activity.
		if (AppConfig.loginIsRequired() && UserSession.isLoggedIn(getActivity())) {
			MenuItem logoutButton = menu.add(Menu.NONE, logoutButtonId, Menu.NONE, "Log Out");
			logoutButton.setIcon(R.drawable.logout);
			logoutButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
	}
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    
		switch (item.getItemId()) {
		// Up navigation finishes the host activity instead of navigating to a parent screen.
		case android.R.id.home:
			getActivity().finish();
			return true;
		case logoutButtonId:
			// There is no return here, so after logging out, control continues to the superclass
			// handler.
			logout();
		}
		
	    return super.onOptionsItemSelected(item);
	}
	
	private void logout() {
		UserSession.logout(getActivity());
		
		FragmentActivity parentActivity = getActivity();
		
		// Uses an exact class comparison, so a subclass of DrawerNavigationActivity does not get
		// the login fragment.
		if (parentActivity.getClass() == DrawerNavigationActivity.class) {
			DrawerNavigationActivity drawerNavParent = (DrawerNavigationActivity) parentActivity;
			drawerNavParent.loadLoginFragment();
		}
	}
}
