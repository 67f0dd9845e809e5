/*
 * Shows a module's exhibit collections as a list. onActivityCreated builds the collections JSON
 * URL and the thumbnail URL prefix from AppConfig and the current module, then starts the load.
 * JsonListFragment calls parseResponse to fill a static list, and updateViewForDisplay to draw
 * each row in the list or detailed layout. The same static list serves as the cached results, for
 * exhibit-code lookup, and as extra data sent to the detail screen. The refresh and exhibit-code
 * menu items, list taps and banner ads each start another screen or reload.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.models.Advertisement;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for main exhibit collections page
 */
public class ExhibitsFragment extends JsonListFragment<ExhibitItemCollection> implements BannerAdvertisementHandler {
	/**
	 * Read by onCreateOptionsMenu and onListItemClick; onActivityCreated and updateViewForDisplay
	 * use their own local copy of the current module instead.
	 */
	public ModuleConfig config;
    /**
     * Static, so every instance shares one list. parseResponse clears and refills it,
     * getCachedResults returns it, and lookupExhibit and showExhibitDetails read it.
     */
    private static List<ExhibitItemCollection> collections = new ArrayList<ExhibitItemCollection>();
    /**
     * Set only when listDetailType is 0 or 1. Each row's image URL is this prefix followed by the
     * collection's image file key.
     */
    private String thumbnailBaseUrl;
    
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exhibits, container, false);
	}

	public void onActivityCreated(Bundle args) {
		super.onActivityCreated(args);
		setHasOptionsMenu(true);
		
		ModuleConfig config = TapWrenchApplication.getInstance().getCurrentModule();
		
		// Runs before the getters below read the site URL, API key and site ID.
		AppConfig.load(getActivity());
		String site_url = AppConfig.getSiteURL();
		String api_key = AppConfig.getAPIKey();
		// The page part ID is read as an int and widened to long for the %d format, e.g. page part
		// 7 gives "<site>/swx/api/v1/exhibits/7/collections.json?api_key=<key>".
		long page_part = config.pagePartID.intValue();
		String url = String.format(Locale.US, "%s/swx/api/v1/exhibits/%d/collections.json?api_key=%s", site_url, page_part, api_key); 
		this.setUrl(url);

		long site_id = AppConfig.getSiteID();
		// The prefix segment is "2_" for the plain list and "12_" for the detailed layout.
		switch (config.listDetailType){
			case 0: 
				//List
				thumbnailBaseUrl = String.format(Locale.US, "%s/assets/%d/2_", site_url, site_id);
				break;
			case 1:
				//Detailed
				thumbnailBaseUrl = String.format(Locale.US, "%s/assets/%d/12_", site_url, site_id);
				break;
		}
		// Runs after setUrl and after the thumbnail prefix is set, because the load uses the URL
		// and row drawing reads the prefix.
		loadData();	
		
		//Configure banner image
		ImageView banner = (ImageView) getActivity().findViewById(R.id.headerBanner);
		updateBannerImage(config, banner);
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(config.title);
	}

	public void onStart(){
		super.onStart();
		
		// Records a view under "Exhibit Collections" each time the fragment starts.
		AppConfig.trackView(getActivity(), "Exhibit Collections");
	}
	
    @Override
    protected List<ExhibitItemCollection> parseResponse(Object responseObject) {
    	// The list is cleared first so a refresh replaces the old collections instead of adding to
    	// them. On a null response it stays empty and null is returned.
    	collections.clear();
    	
    	JSONArray response = (JSONArray) responseObject;
    	if (response == null)
    	{
    		Toast toast = Toast.makeText(adapter.context, "Sorry, we're having a problem retrieving exhibits. Please refresh to try again.", 
    				Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    		
    		return null;
    	}

    	// An element that throws JSONException is skipped without notice, so the result can be
    	// shorter than the array.
    	for (int i = 0; i < response.length(); i++) {
    		try {
    			JSONObject obj = response.getJSONObject(i);			
    			collections.add(new ExhibitItemCollection(obj));
    		} catch (JSONException e) {}
    	}
    	return collections;
    }

    /**
     * These IDs are constant variables, so they can be case labels in onOptionsItemSelected.
     */
    private final int refreshButtonId = 0; 
    private final int exhibitCodeButtonId = 1;
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only the presence of the "ExhibitCodeSupport" key is checked; its value is ignored.
        if(config.config.containsKey("ExhibitCodeSupport")){
            MenuItem quickLookupButton = menu.add(Menu.NONE, exhibitCodeButtonId, Menu.NONE, "Enter Exhibit Code");
            quickLookupButton.setIcon(R.drawable.ic_dial_pad);
            quickLookupButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refreshButton.setIcon(R.drawable.ic_action_refresh);
        refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// After any of these cases the item still goes to the superclass, and its result is
    	// returned.
    	switch(item.getItemId()){
    		case refreshButtonId:
    			adapter.loadData(false);
                break;
    		case exhibitCodeButtonId:
    		    showQuickLookup();
    		    break;
    		case android.R.id.home:
    		    this.getActivity().finish();
    		    break;
		}
	    	
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected View updateViewForDisplay(ExhibitItemCollection data, int position, View reusableView, ViewGroup parent) {
      // A new row view is inflated only when none is offered for reuse. Otherwise the given view
      // is filled again as it is.
      boolean create = (reusableView == null);
      View view = reusableView;
      ModuleConfig config = TapWrenchApplication.getInstance().getCurrentModule();
      
      if (create) {
          switch (config.listDetailType){
      			case 0: 
      				//List
      				view = getActivity().getLayoutInflater().inflate(R.layout.exhibits_list, null);
      				break;
      			case 1:
      				//Detailed
      				view = getActivity().getLayoutInflater().inflate(R.layout.exhibits_list_detailed, null);
      				break;
      		}
      }
	  switch (config.listDetailType){
			case 0:
				//List
				((TextView) view.findViewById(R.id.exhibit_list_title)).setText(data.getName());
				
				ImageView imgList = ((ImageView) view.findViewById(R.id.exhibit_list_icon));
				ViewGroup.LayoutParams vgp = imgList.getLayoutParams();
				vgp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				imgList.setLayoutParams(vgp);
				// The old drawable is cleared, so a reused row shows no previous image while
				// Picasso loads the new one with no placeholder.
				imgList.setImageDrawable(null);
			    String urlImgList = String.format(Locale.US, "%s%s", thumbnailBaseUrl, data.getImageFileKey());
			    Log.d("IMAGE", urlImgList);
			    Picasso.with(this.getActivity())
			    	.load(urlImgList)
			    	.placeholder(null)
			    	.into(imgList);
			    break;
			case 1:
				//Detailed
				((TextView) view.findViewById(R.id.exhibit_list_title_detailed)).setText(data.getName());
				
				//Only display description if the app config is set to showDetailText
				String text = data.getDetail();
				// With showDetailText set, the description is drawn as HTML. Otherwise it is
				// emptied.
				if(config.showDetailText)
				    ((TextView) view.findViewById(R.id.exhibit_list_description_detailed)).setText(Html.fromHtml(text));
				else
				    ((TextView) view.findViewById(R.id.exhibit_list_description_detailed)).setText("");
					
				// Alpha 0 hides the text but keeps its layout space. This flag hides both the
				// title and the description, while removeCellDescriptionText hides only the
				// description.
				if(config.removeCellText)
				{
				    ((TextView) view.findViewById(R.id.exhibit_list_title_detailed)).setAlpha(0);
					((TextView) view.findViewById(R.id.exhibit_list_description_detailed)).setAlpha(0);
				}
				
				if(config.removeCellDescriptionText)
				    ((TextView) view.findViewById(R.id.exhibit_list_description_detailed)).setAlpha(0);
				
				ImageView imgDetailed = ((ImageView) view.findViewById(R.id.exhibit_list_icon_detailed));
				ViewGroup.LayoutParams vgpDetailed = imgDetailed.getLayoutParams();
				vgpDetailed.height = ViewGroup.LayoutParams.MATCH_PARENT;
				vgpDetailed.width = ViewGroup.LayoutParams.MATCH_PARENT;
				
				// CENTER_INSIDE scales the image down to fit inside the view and never enlarges
				// it.
				if(config.scaleCollectionToFit)
				    imgDetailed.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				if(config.whiteCollectionBackground)
				    imgDetailed.setBackgroundColor(getResources().getColor(android.R.color.white));
				
				imgDetailed.setLayoutParams(vgpDetailed);
				imgDetailed.setImageDrawable(null);
			    String urlImgDetailed = String.format(Locale.US, "%s%s", thumbnailBaseUrl, data.getImageFileKey());
			    Log.d("IMAGE", urlImgDetailed);
			    Picasso.with(this.getActivity())
			    	.load(urlImgDetailed)
			    	.placeholder(null)
			    	.into(imgDetailed);
			    break;
		}
      return view;
    }

	@Override
	protected List<ExhibitItemCollection> getCachedResults() {
		return collections;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Stores this fragment's config field as the application's current module before the
		// collection screen starts.
		TapWrenchApplication.getInstance().setCurrentModule(config);

		Intent intent = new Intent(this.getActivity(), ExhibitItemsActivity.class);
		//Pass ExhibitCollection in intent to the
		//activity with the corresponding list of ExhibitItems
		ExhibitItemCollection collection = (ExhibitItemCollection) l.getItemAtPosition(position);
		
		Bundle b = new Bundle();
		// The tapped collection is sent as a Parcelable under the EXHIBIT_ITEM_COLLECTION key.
		b.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
		intent.putExtras(b);
		
		startActivity(intent);
	}
	
	protected static Drawable defaultImage;
	
	public void showQuickLookup(){
	    Intent intent = new Intent(this.getActivity(), ExhibitsQuickAccessActivity.class);
	    // The result comes back in onActivityResult under the request code QUICK_ACCESS_ACTIVITY.
	    startActivityForResult(intent, QUICK_ACCESS_ACTIVITY);
	}
	private final int QUICK_ACCESS_ACTIVITY = 0; 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A code is acted on only when the result is RESULT_OK and the "QuickAccessCode" extra is
	    // neither null nor empty.
	    if(requestCode == QUICK_ACCESS_ACTIVITY)
	    {
	        if(resultCode == Activity.RESULT_OK)
	        {
	          String code = data.getStringExtra("QuickAccessCode");
	          if(code != null && !code.equals(""))
	            lookupExhibit(code);
	        }
	    }
	}
	
	public void lookupExhibit(String code){
	    // A code matches an exhibit's numeric ID as text or its quickLookupCode. The break leaves
	    // only the inner loop, so if code "42" matches an exhibit in two collections, a detail
	    // screen is started for each.
	    for(ExhibitItemCollection exCollection : collections)
	    {
	        for(ExhibitItem exhibit : exCollection.getItems())
	        {
	            if(String.valueOf(exhibit.getId()).equals(code) || code.equals(exhibit.quickLookupCode))
	            {
	                showExhibitDetails(exhibit);
	                break;
	            }
	        }
	    }
	}
	
	public void showExhibitDetails(ExhibitItem item){
	    Intent intent = new Intent(this.getActivity(), ExhibitItemActivity.class);       
        
        Bundle b = new Bundle();
        b.putParcelable(Parcels.EXHIBIT_ITEM.toString(), item);
        // The cast works because the static list is created as an ArrayList. The whole collection
        // list goes along with the chosen item.
        b.putParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString(), (ArrayList<ExhibitItemCollection>) collections);
        intent.putExtras(b);
        
        startActivity(intent);   
	}
	@Override
    public void showAdvertisement(final Advertisement ad) {
        Log.v("AD", ad.toString());
        ImageButton adView = ((ImageButton) getActivity().findViewById(R.id.adBannerImageView));
        
        // The banner is shown only when the ad has a non-empty image file key. Otherwise it is
        // hidden with GONE.
        if ((ad.imageFileKey != null) && (!ad.imageFileKey.equals("")))
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            
            // Screens wider than 320 pixels get the double-resolution banner. For example, 720
            // selects double, and 320 selects single.
            ImageDimensions dims = displayMetrics.widthPixels > 320 ? ImageDimensions.BANNER_DOUBLE_RESOLUTION : ImageDimensions.BANNER_SINGLE_RESOLUTION;
            new FetchImageTask(adView, dims, null, null, null).execute(new String[]{ad.imageFileKey});

            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // A tap opens the ad's URL with ACTION_VIEW, so the system picks an app that
                    // can open it.
                    Intent goToWebsiteLink = new Intent(Intent.ACTION_VIEW);
                    goToWebsiteLink.setData(Uri.parse(ad.url));
                    startActivity(goToWebsiteLink);
                }
            });
        }
        else
            adView.setVisibility(View.GONE);
	}	
}
