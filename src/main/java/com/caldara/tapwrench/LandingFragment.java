/*
 * Shows a landing screen whose background is a looping raw video, a drawable image or a solid
 * colour, with a pager of image panels and one or two styled buttons, all driven by the
 * application's current module cast to LandingModuleConfig. onActivityCreated finds the two
 * background views and calls setupAppearance, which reads the config, picks the background,
 * attaches the panel adapter and styles and wires the buttons. The buttons open the navigation
 * drawer when the host layout has one and otherwise start DrawerNavigationActivity. Each pager
 * page is a PanelFragment whose image, when tapped, makes its target module current and starts
 * that module's activity. onResume and onPause start and pause the video only while it is visible.
 */
package com.caldara.tapwrench;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.LandingModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LandingFragment extends Fragment {

	/**
	 * Assigned in setupAppearance; PanelPagerAdapter reads its panels list, so it must be set
	 * before the adapter is attached to the pager, which setupAppearance does in that order.
	 */
	public LandingModuleConfig config;

	/**
	 * These two are filled only inside the button click handlers, so on a first setup both are
	 * null and the close step near the end of setupAppearance does nothing.
	 */
	DrawerLayout mDrawerLayout;
	RelativeLayout mDrawer;

	ImageView backgroundImageView;
	VideoView video;

	Button button;
	Button button2;

	ViewPager pager;
	PanelPagerAdapter pagerAdapter;
	CirclePageIndicator pageIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are later looked up through getActivity() rather than this returned view, which
		// works because by onActivityCreated this layout is attached to the activity's hierarchy.
		return inflater.inflate(R.layout.landing, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onOptionsItemSelected receives the action bar's home item.
		setHasOptionsMenu(true);
		this.backgroundImageView = (ImageView) getActivity().findViewById(R.id.imageViewBackground);
		this.video = (VideoView) getActivity().findViewById(R.id.videoViewBackground);
		// setupAppearance uses both background views, so they must be looked up first.
		setupAppearance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The video view is hidden (GONE) whenever an image or colour background was chosen, so
		// only a video background is started here; the URI has already been set by setupVideo
		// during onActivityCreated.
		if(video.getVisibility() == View.VISIBLE) {
		video.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(video.getVisibility() == View.VISIBLE) {
		video.pause();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to analytics under the fixed name "Landing".
		AppConfig.trackView(getActivity(),"Landing");
	}

	void setupAppearance() {
		// The cast assumes the current module is a landing module; this screen is only correct
		// when the caller set it so.
		config = (LandingModuleConfig) TapWrenchApplication.getInstance().getCurrentModule();
		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(config.title);
		Resources res = getResources();

		// The first non-empty source wins: video, then image, then colour. For example, an empty
		// video name and an image named "bg" hide the video and load drawable "bg"; if all three
		// are empty neither view is hidden.
		if (!config.backgroundVideo.isEmpty()) {
			backgroundImageView.setVisibility(View.GONE);
			setupVideo(config.backgroundVideo);
		} else if (!config.backgroundImage.isEmpty()) {
			video.setVisibility(View.GONE);
			// getIdentifier looks the drawable up by name at run time and returns 0 when no
			// drawable has that name.
			int resID = res.getIdentifier(config.backgroundImage, "drawable", getActivity().getPackageName());
			Picasso.with(getActivity()).load(resID).fit().centerCrop().into(backgroundImageView); //TODO: Error handling
		}
		else if (!config.backgroundColor.isEmpty()) {
			video.setVisibility(View.GONE);
			// Config colours are stored without the leading '#', so "FF8800" becomes "#FF8800";
			// parseColor accepts RRGGBB or AARRGGBB.
			backgroundImageView.setBackgroundColor(Color.parseColor("#" + config.backgroundColor));
			backgroundImageView.invalidate();
		}

		pager = (ViewPager) getActivity().findViewById(R.id.pager);
		// The child fragment manager is used because the panel pages are nested inside this
		// fragment.
		pagerAdapter = new PanelPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		pageIndicator = (CirclePageIndicator) getActivity().findViewById(R.id.indicator);
		pageIndicator.setViewPager(pager);
		// The indicator is bound to the pager but kept hidden.
		pageIndicator.setVisibility(View.GONE);

		button = (Button) getActivity().findViewById(R.id.button);
		button2 = (Button) getActivity().findViewById(R.id.button2);

		button.setText(config.buttonTitle);
		// An empty string in any of these button settings means keep the layout's default.
		if (!config.buttonTitleColor.equals("")) {
			button.setTextColor(Color.parseColor("#" + config.buttonTitleColor));
		}
		if (!config.buttonTitleSize.equals("")) {
			// The single-argument setTextSize uses sp units, so "18" gives 18sp text.
			button.setTextSize(Float.parseFloat(config.buttonTitleSize));
		}

		if (config.shouldStretchButton) {
			// The cast assumes the button sits directly inside a LinearLayout.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) button.getLayoutParams(); 
			param.width = LinearLayout.LayoutParams.MATCH_PARENT; 
			button.setLayoutParams(param);
		}
		// Null, "" and "0" all leave the layout's margin untouched; any other value is a bottom
		// margin in pixels, so "24" lifts the button 24px.
		if (config.offsetFromBottom != null && !config.offsetFromBottom.equals("0") && !config.offsetFromBottom.equals("")) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
			params.bottomMargin = Integer.parseInt(config.offsetFromBottom);
			button.setLayoutParams(params);
		}

		Typeface face = Typeface.create(config.buttonTitleFontName, Typeface.NORMAL);
		button.setTypeface(face);

		if (!config.buttonAlpha.equals("")) {
			// Alpha is expected as a fraction from 0 to 1, such as "0.8".
			button.setAlpha(Float.parseFloat(config.buttonAlpha));
		}

		// The drawer is looked up at click time, so the same handler works with layouts that have
		// a drawer and ones that don't.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				mDrawer = (RelativeLayout) getActivity().findViewById(R.id.drawer);
				if (mDrawerLayout != null && mDrawer != null) {
					mDrawerLayout.openDrawer(mDrawer);		
				} else {
					exploreButtonTapped(v);
				}
			}	
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
				mDrawer = (RelativeLayout) getActivity().findViewById(R.id.drawer);
				if (mDrawerLayout != null && mDrawer != null) {
					mDrawerLayout.openDrawer(mDrawer);
				} else {
					exploreButtonTapped(v);
				}
			}
		});

		// Only has an effect when a click handler already stored the drawer views, closing a
		// drawer left open by that click.
		if (mDrawerLayout != null && mDrawer != null) {
			mDrawerLayout.closeDrawer(mDrawer);
		}

		if (!config.buttonBackgroundColor.equals("")) {
			button.setBackgroundColor(Color.parseColor("#" + config.buttonBackgroundColor));
		}
		if (!config.buttonImage.equals("")) {
			// Applied after the background colour, so a configured button image replaces that
			// colour.
			int backgrndResID = res.getIdentifier(config.buttonImage, "drawable", getActivity().getPackageName());
			button.setBackground(getResources().getDrawable(backgrndResID));
		}
		// The second button is shown only when it has its own image; otherwise GONE removes it
		// from the layout entirely.
		if (!config.button2Image.equals("")) {
			int backgrndResID = res.getIdentifier(config.button2Image, "drawable", getActivity().getPackageName());
			button2.setBackground(getResources().getDrawable(backgrndResID));
		}
		else {
			//TODO: Need to make UI ajust according to how many buttons exist
			button2.setVisibility(View.GONE);
		}
		if (config.shouldCenterButton) {
			//TODO: Need to make this work. And position the second button.
		}				
	}

	/**
	 * Builds an android.resource URI from the package name and the raw resource named by
	 * config.backgroundVideo; playback itself is started later by onResume.
	 */
	public void setupVideo(String fileName) {
		video = (VideoView) getActivity().findViewById(R.id.videoViewBackground);
		String uriPath = "android.resource://" + getActivity().getPackageName() + "/raw/" + config.backgroundVideo;
		
		// With checkOrientation set, the name gets "_portrait" or "_landscape" appended, so
		// "intro" becomes "intro_portrait" in portrait; both raw variants must then exist.
		if (config.checkOrientation) {
			if (this.getResources()
			    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				uriPath = "android.resource://" + getActivity().getPackageName() + "/raw/" + config.backgroundVideo + "_portrait";
			}else{
				uriPath = "android.resource://" + getActivity().getPackageName() + "/raw/" + config.backgroundVideo + "_landscape";
			}
		}
		
	    Uri uri = Uri.parse(uriPath);
		video.setVideoURI(uri);
		// Looping is set once the MediaPlayer is prepared, since the player is only handed out in
		// this callback.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
			}
			});

	}

	/**
	 * Fallback for both buttons when the host layout has no drawer: opens the drawer navigation
	 * screen as a new activity.
	 */
	public void exploreButtonTapped(View btn) {  
		Intent intent = new Intent(getActivity(), DrawerNavigationActivity.class);
		startActivity(intent);
	}

	/**
	 * One pager page showing a panel image. The image name and target module are plain fields set
	 * by newInstance rather than fragment arguments, so onSaveInstanceState writes them to the
	 * bundle and onCreateView reads them back when the page is recreated.
	 */
	public static class PanelFragment extends Fragment
	{
		ImageView imageView;
		private String imagePath;
		private String module;

		public static PanelFragment newInstance(String image, String module) {
			PanelFragment fragment = new PanelFragment();
			fragment.imagePath = image;
			fragment.module = module;
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View page = inflater.inflate(R.layout.landing_pager, container, false);

			imageView = (ImageView) page.findViewById(R.id.imageViewPanel);
			// Restored values overwrite the fields only when the saved key is non-null.
			if (savedInstanceState != null){
				if (savedInstanceState.getString("Module") != null)
					module = savedInstanceState.getString("Module");
			}
			if (savedInstanceState != null){
				if (savedInstanceState.getString("Image") != null)
					imagePath = savedInstanceState.getString("Image");
			}
			// Must run after imageView is found, because setupAppearance tags and loads into it.
			setupAppearance();

			return page;
		}

		public void setupAppearance() {
			
			// The tag carries the target module string to the click listener.
			imageView.setTag(module);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the text before the first '-' is used as the module key, so a target
					// "abc-2" looks up module "abc".
					ModuleConfig config = AppConfig.getFirstModuleConfigFor(((String)v.getTag()).split("-")[0]);
					if (config != null) {
						// The type-specific config is made current before the activity starts, so
						// the new screen can read it from the application.
						TapWrenchApplication.getInstance().setCurrentModule(config.getConfigForType());
						Intent intent = new Intent(getActivity(), config.getActivity());
						startActivity(intent);
					}
				}
			});

			Resources res = getResources();
			int resID = res.getIdentifier(imagePath, "drawable", getActivity().getPackageName());
		    // resID is 0 when no drawable has that name; the image is then left empty.
		    if(resID != 0)
		    	Picasso.with(getActivity()).load(resID).fit().centerInside().into(imageView); //TODO: Error handling
		}

		@Override
		public void onSaveInstanceState(Bundle icicle) {
			// The keys "Image" and "Module" match those read back in onCreateView.
			super.onSaveInstanceState(icicle);
			icicle.putString("Image", imagePath);
			icicle.putString("Module", module);
		}
	}

	/**
	 * One page per entry of config.panels; each entry is a map whose "Image" and "Target" values
	 * become the page's image name and module.
	 */
	private class PanelPagerAdapter extends FragmentPagerAdapter {
		public PanelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return config.panels.size();
		}

		@Override
		public Fragment getItem(int position) {
			String imagePath = (String) config.panels.get(position).get("Image");
			String module = (String) config.panels.get(position).get("Target");
			// FragmentPagerAdapter calls getItem only when it has no fragment for that position
			// yet, so each page is built once per fragment manager.
			return PanelFragment.newInstance(imagePath, module);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Home closes the whole hosting activity; any other item goes to the default handling.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
