/*
 * Shows one exhibit collection taken from the launching intent's extras, along with the list of
 * all collections. A collection with no items is shown as its HTML detail text with clickable
 * links. Otherwise the inner adapter fills the list, and its row layout and thumbnail size follow
 * listDetailType. onCreate sets the fields that the adapter, the banner loader, and the click and
 * menu handlers read later: assetsBaseUrl, listDetailType, mapConfig and defaultImage. A row tap
 * opens a single-item or sliding screen; the action-bar buttons open the collection's details or a
 * map module.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExhibitItemsActivity extends ActionBarListActivity implements AdapterView.OnItemClickListener {

    /**
     * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected. They must
     * stay different from each other for the switch to compile.
     */
    private final int mapButtonId = 0;
    private final int infoButtonId = 1;
	/**
	 * Value of listDetailType that selects the detailed layouts; 0 selects the plain list. Being a
	 * final field with a constant initializer, it can serve as a case label.
	 */
	private final int DETAILED_LIST = 1;
	
    /**
     * Collection shown by this screen; onCreate sets it, and every later handler and the adapter
     * read it.
     */
    private ExhibitItemCollection collection;
    /**
     * All collections, forwarded unchanged to the screens this one opens.
     */
    private List<ExhibitItemCollection> collections;
    /**
     * Prefix for image URLs, built in onCreate as "<siteURL>/assets/<siteID>". Image paths append
     * "/<size>_<fileKey>".
     */
    private String assetsBaseUrl;
    /**
     * Faded fallback thumbnail, set in onCreate only when a module config exists.
     */
    private Drawable defaultImage;
    /**
     * 0 for the plain list or DETAILED_LIST; chooses layouts, thumbnail size and the activity
     * opened on a tap.
     */
    private int listDetailType;
    /**
     * The current module's "Map" entry; it stays null when the module has none.
     */
    private Map<String, Object> mapConfig;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibit_items);

        // The extras keys come from Parcels, and the screens opened here read the same keys back.
        collections = getIntent().getExtras()
                .getParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString());

        collection = (ExhibitItemCollection) getIntent().getExtras()
                .getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        Log.d("TAG", "~~~~~~ exhibitItemsActivity");
        ScrollView descContainer = (ScrollView) findViewById(R.id.exhibit_description_container);
        TextView descView = (TextView) findViewById(R.id.exhibit_description);
        ListView listView = (ListView) findViewById(android.R.id.list);
		TextView tempHeader = (TextView) findViewById(R.id.exhibit_temp_header);

        listView.setOnItemClickListener(this);
        Log.d("TAG", "~~~~~~ collection name: " + collection.getName());

        // An empty collection has no rows, so its description is shown instead of the list.
        if (collection.getItems().size() == 0) {
            descContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            String detail = collection.getDetail();
            // fromHtml keeps the markup as styled text, and LinkMovementMethod makes its links
            // respond to taps.
            CharSequence styledText = Html.fromHtml(detail);
            descView.setText(styledText);
            descView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
             descContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            ExhibitItemAdapter adapter = new ExhibitItemAdapter(this, collection.getItems());
            setListAdapter(adapter);
        }

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(collection.getName());

        // Loads the config before the site URL and site ID below are read.
        AppConfig.load(this);

        String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        // For a site URL S and site ID 7, this gives "S/assets/7".
        this.assetsBaseUrl = String.format(Locale.US, "%s/assets/%d", siteUrl, siteId);

        // default
        this.listDetailType = DETAILED_LIST;
        ModuleConfig config = TapWrenchApplication.getInstance()
                .getCurrentModule();
        if (config != null) {
            this.listDetailType = config.getListDetailType();
            // When present, this entry is read in showCollectionLocation as string values under
            // "Kind" and "ID".
            if (config.config.containsKey("Map")) {
                mapConfig = (Map<String, Object>) config.config.get("Map");
            }

            // mutate() gives this drawable its own state, so the alpha of 50 (out of 255) applies
            // only here.
            int imageResourceId = getResources().getIdentifier("question_mark", "drawable", getPackageName());
            Log.d("image", "listDetailType: " + config.getListDetailType());

            this.defaultImage = getResources().getDrawable(imageResourceId).mutate();
            this.defaultImage.setAlpha(50);

			switch (this.listDetailType) {
               	case 0:
                    // Plain mode shows the banner only when the collection has a non-empty image
                    // key.
                    if (collection.getImageFileKey() == null || collection.getImageFileKey().length() <= 0) {
                        findViewById(R.id.exhibit_items_header).setVisibility(View.GONE);
                    } else {
                        updateBannerImage();
                    }
                    break;
                case DETAILED_LIST:
                    ImageView imageView = (ImageView) findViewById(R.id.exhibit_items_header);
                    imageView.setVisibility(View.GONE);
                    // Show the header only when the collection has a description.
                    if (descView.getText().length() != 0) {
                        Log.d("EXHIBITITEMSACTIVITY", "~~~~~ BAZINGA");
                        tempHeader.setVisibility(View.VISIBLE);
                        tempHeader.setText(collection.getName());
                        imageView.setVisibility(View.VISIBLE);
                        updateBannerImage();
                    }
					break;
			}
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For a collection named "Tools", the tracked view name is "Exhibit Collection - Tools".
        String viewName = String.format(Locale.US, "Exhibit Collection - %s",
                collection.getName());
        AppConfig.trackView(this, viewName);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("item clicked", "~~~ item clicked 002 ~~~");
        ExhibitItem item = collection.getItems().get(position);

        Intent intent = null;
        TapWrenchApplication.getInstance().getCurrentModule();
		// Plain mode opens the single-item screen; detailed mode opens the sliding screen.
		switch(this.listDetailType){
			case 0: intent = new Intent(this, ExhibitItemActivity.class); break;
			case DETAILED_LIST: intent = new Intent(this, ExhibitsSlidingActivity.class); break;
		}
		
        // The position indexes into collection.getItems(), the same list the adapter shows.
        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.EXHIBIT_ITEM.toString(), item);
        bundle.putInt(Parcels.EXHIBIT_ITEM_INDEX.toString(), position);
        bundle.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
        bundle.putParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString(),
                (ArrayList<ExhibitItemCollection>) collections);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("item clicked", "~~~ item clicked 002 ~#~#~#~#~ ~~~");
        ExhibitItem item = collection.getItems().get(position);

        Intent intent = null;
        TapWrenchApplication.getInstance().getCurrentModule();
		switch(this.listDetailType){
			case 0: intent = new Intent(this, ExhibitItemActivity.class); break;
			case DETAILED_LIST: intent = new Intent(this, ExhibitsSlidingActivity.class); break;
		}
		
        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.EXHIBIT_ITEM.toString(), item);
        bundle.putInt(Parcels.EXHIBIT_ITEM_INDEX.toString(), position);
        bundle.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
        bundle.putParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString(),
                (ArrayList<ExhibitItemCollection>) collections);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses size prefix 12 with the collection's key, e.g. "S/assets/7/12_k" for key k. Picasso
     * loads it asynchronously into the header.
     */
    private void updateBannerImage() {
        ImageView imageView = (ImageView) findViewById(R.id.exhibit_items_header);
        String imageURLStr = String.format(Locale.US,
                "%s/12_%s", this.assetsBaseUrl, collection.getImageFileKey());
        Log.d("IMAGE", imageURLStr);
        Picasso.with(this).load(imageURLStr).into(imageView);

    }

    /**
     * Does nothing without a "Map" entry. Integer.parseInt throws if "ID" is not a decimal integer
     * string.
     */
    public void showCollectionLocation(){
        if (mapConfig != null)
        {
            ModuleConfig mapModule  = AppConfig.getModuleConfigForTypeWithID( (String) mapConfig.get("Kind"), Integer.parseInt((String) mapConfig.get("ID")));
            // The map module is made current before the start, so the opened activity finds it as
            // the current module.
            TapWrenchApplication.getInstance().setCurrentModule(mapModule);
            Intent intent = new Intent(this, mapModule.getActivity());
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString(), collection);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Wraps the collection as an ExhibitItem so the single-item screen can show its name and
     * detail. The image key travels separately under "imageKey".
     */
    public void showCollectionDetails(){

        ExhibitItem itemFromCollection = new ExhibitItem(collection);
        itemFromCollection.setName(collection.getName());
        itemFromCollection.setDetail(collection.getDetail());
        itemFromCollection.setId(collection.getId());

        itemFromCollection.collectionID = collection.getId();

        Intent intent = new Intent(this, ExhibitItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.EXHIBIT_ITEM.toString(), itemFromCollection);
        bundle.putString("imageKey",collection.getImageFileKey());
        intent.putExtras(bundle);
        startActivity(intent);

    }
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // At most one button is added. With a detail and 3 items, only "Details" is added even if
        // a map is configured. "Location" needs no detail, a position with nonzero latitude,
        // mapConfig and more than one item.
        if ( collection.getDetail()!= null  && collection.getItems().size() > 1){
            Log.d("ExhibitItemsActivity", "Collection Detail not Null");
            menuItem = menu.add(0, infoButtonId, 0, "Details");
            menuItem.setIcon( android.R.drawable.ic_menu_info_details);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (collection.position == null || collection.position.getLatitude() == 0  ) {
            //hide Location
        } else if ( mapConfig != null  && collection.getItems().size() > 1 ) {
            Log.d("ExhibitItemsActivity", "Collection Detail IS Null");
            menuItem = menu.add(0, mapButtonId, 0, "Location");
            menuItem.setIcon(R.drawable.ic_action_locate);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch falls through to the superclass call; home also finishes this screen.
        switch (item.getItemId()) {
            case mapButtonId:
                showCollectionLocation();
                break;
            case infoButtonId:
                showCollectionDetails();
                break;
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * getCount uses the list given at construction, while getItem and getItemId read
     * collection.getItems(). onCreate passes that same list.
     */
    public class ExhibitItemAdapter extends BaseAdapter {

        private Context mContext;
        private List<ExhibitItem> items;

        public ExhibitItemAdapter(Context c,  List<ExhibitItem> list) {
            mContext = c;
            items = list;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return collection.getItems().get(i);
        }

        public long getItemId(int i) {
            return collection.getItems().get(i).getId();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            boolean createView = view == null;

            if (createView) {
                TapWrenchApplication.getInstance()
                        .getCurrentModule();
                switch (listDetailType) {
                    case 0:
                        view = getLayoutInflater().inflate(
                                R.layout.exhibit_items_list, null);
                        break;
                    case DETAILED_LIST:
                        view = getLayoutInflater().inflate(
                                R.layout.exhibit_items_list_detailed, null);
                        break;
                }

            }

            // The row's item comes from the collection at this position.
            ExhibitItem item = (ExhibitItem) this.getItem(position);

            TextView title = null;
            TextView detail = null;
            ImageView listItemImageView = null;

            TapWrenchApplication.getInstance()
                    .getCurrentModule();
			// The row layout is inflated again on every call, and its views are looked up by the
			// ids that belong to that layout.
			switch (listDetailType) {
                case 0:
                    view = getLayoutInflater().inflate(
                            R.layout.exhibit_items_list, null);
                    title = (TextView) view.findViewById(R.id.exhibit_items_list_title);
                    detail = (TextView) view.findViewById(R.id.exhibit_items_list_detail);
                    listItemImageView = (ImageView) view.findViewById(R.id.exhibit_items_list_icon);
                    break;
                case DETAILED_LIST:
					view = getLayoutInflater().inflate(
                            R.layout.exhibit_items_list_detailed, null);
                    title = (TextView) view.findViewById(R.id.exhibit_items_list_title_detailed);
                    detail = (TextView) view.findViewById(R.id.exhibit_items_list_detail_detailed);
                    listItemImageView = (ImageView) view.findViewById(R.id.exhibit_items_list_icon_detailed);
					break;
			}
			

            title.setText(item.getName());
            String detailTxt = item.getDetail();
            // With no detail line, the title takes the full row height; otherwise it wraps its
            // text.
            if (detailTxt == null || detailTxt.equals("")) {
                detail.setVisibility(View.GONE);
                ViewGroup.LayoutParams titleParams = title.getLayoutParams();
                titleParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                title.setLayoutParams(titleParams);
            } else {
                // Removes the markup and keeps plain text for the one-line detail.
                detailTxt = Html.fromHtml(detailTxt).toString();
                detail.setVisibility(View.VISIBLE);
                detail.setText(detailTxt);
                ViewGroup.LayoutParams titleParams = title.getLayoutParams();
                titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                title.setLayoutParams(titleParams);
            }
            // Clears the image first, so the previous content is not left in place while the new
            // image loads.
            listItemImageView.setImageDrawable(null);

            ExhibitMedia photo = null;
            // Only the first PHOTO media item is used as the thumbnail.
            for (ExhibitMedia media : item.getMedia()) {
                if (media.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                    photo = media;
                    break;
                }
            }
            if (photo == null) {
				// The fallback icon is centered without scaling.
				listItemImageView.setScaleType(ImageView.ScaleType.CENTER);
                listItemImageView.setImageDrawable(defaultImage);
            } else {
                String imageURLStr = null;
                // Plain rows use size prefix 2 and detailed rows use 12, e.g. "S/assets/7/2_k".
                switch (listDetailType) {
                    case 0:
                        imageURLStr = String.format(Locale.US,
                                "%s/2_%s", ExhibitItemsActivity.this.assetsBaseUrl, photo.getFileKey());
                        break;
                    case DETAILED_LIST:
                        imageURLStr = String.format(Locale.US,
                                "%s/12_%s", ExhibitItemsActivity.this.assetsBaseUrl, photo.getFileKey());
                        break;
                }
                Log.d("IMAGE", imageURLStr);
                // placeholder(null) shows nothing while the photo downloads.
                Picasso.with(mContext).load(imageURLStr)
                        .placeholder(null).into(listItemImageView);
            }

            return view;
        }
    }
}
