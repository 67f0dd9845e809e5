/*
 * Shows a store directory as a list of categories, groups or stores, fetched as JSON from the
 * site's directories API with Volley, and opens a store's detail screen or a filtered copy of this
 * screen on tap. onActivityCreated picks the starting view and filters, either from the launching
 * intent's extras or from the module config. loadDirectory then fetches the directory, and its
 * response runs reloadList, which filters the stores and swaps in a fresh DirectoryListAdapter.
 * The adapter reads the fragment's fields (searchActive, currentViewType, directory, stores,
 * searchResults) on every call, so those fields alone decide what the list shows. Search queries
 * the same API with a text filter, and focus changes on the SearchView switch the list between
 * search results and the current view.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.models.StoreDirectory;
import com.caldara.tapwrench.models.StoreDirectoryCategory;
import com.caldara.tapwrench.models.StoreDirectoryGroup;
import com.caldara.tapwrench.models.StoreDirectoryStore;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ImageUtil;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StoreDirectoryIndexFragment extends ListFragment implements SearchView.OnQueryTextListener, View.OnFocusChangeListener {

	/**
	 * Module settings captured in onActivityCreated; its config map supplies SelectedView,
	 * FavoritesOnly, ShowSwitch, CategoriesFilter and PlacesTitle, and its title and pagePartID
	 * feed the view name and the request URLs.
	 */
	public ModuleConfig config;
    public String url;
    /**
     * Latest directory parsed from a fetch response, or taken from the intent parcel; it stays
     * null on the stores path and until the first response arrives.
     */
    public StoreDirectory directory;
    public ArrayList<StoreDirectoryCategory> categories;
    public ArrayList<StoreDirectoryGroup> groups;
    /**
     * Rows for the STORES and FAVORITES views: either directory.stores itself when no filter
     * applies, a filtered copy, or the list parceled by the caller.
     */
    public ArrayList<StoreDirectoryStore> stores;
    /**
     * Rows shown while search is active; storeItemTapped indexes into this same list, so it must
     * stay in the order the adapter shows.
     */
    public ArrayList<StoreDirectoryStore> searchResults;
    /**
     * Directory parsed from the most recent search response; only its stores are used.
     */
    StoreDirectory searchDirectory;

	private RequestQueue mRequestQueue;
	private Boolean searchActive;
    private Boolean showFavorites;
	private DirectoryListAdapter adapter;
    private ProgressDialog progressDialog;
	private Boolean showSwitch;
    private MenuItem searchItem;
    private SearchView searchView;

    // sorting & pagination
    private final String PLANS_ENABLED = "PLANS_ENABLED";
    private final long initialOffset = 0;
    private final long initialLimit = 5;
    private boolean hasMoreNotes;
    private long limit;
    private long offset;

    private IndexViewType currentViewType;
    private ArrayList<Integer> categoriesFilter;

    private int selectedCategoryID;
    private int selectedGroupID;
    private boolean isStores;

	/**
	 * Item ids given to the refresh and search menu items, and matched again in
	 * onOptionsItemSelected.
	 */
	private final Integer refreshButtonId = 0;
	private final Integer searchButtonId = 1;

    private enum IndexViewType {
        CATEGORIES, GROUPS, STORES, FAVORITES
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.store_directory_index, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// get module configuration
		config = TapWrenchApplication.getInstance().getCurrentModule();
		mRequestQueue = Volley.newRequestQueue(getActivity());
		searchResults = new ArrayList<StoreDirectoryStore>();
		searchActive = false;
		stores = new ArrayList<StoreDirectoryStore>();
		adapter = new DirectoryListAdapter(getActivity());
        categoriesFilter = new ArrayList<Integer>();

        // bundle
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras != null) {
            currentViewType = IndexViewType.STORES;
            selectedCategoryID = extras.getInt("SELECTED_CATEGORY");
            selectedGroupID = extras.getInt("SELECTED_GROUP");
            isStores = extras.getBoolean("IS_STORES");
            showSwitch = false;
            showFavorites = false;

            // On the stores path the list comes ready-made from the caller and nothing is fetched,
            // so directory stays null.
            if (isStores) {
                stores = extras.getParcelableArrayList(Parcels.STORE_DIRECTORY.toString());
                setListAdapter(adapter);
            } else {
                // The parcel may be absent, as categoryItemTapped sends only the category ID; the
                // fetch below replaces directory either way once it answers.
                directory = extras.getParcelable(Parcels.STORE_DIRECTORY.toString());
                loadDirectory(currentViewType, initialLimit, initialOffset);
            }

        } else {

            Map<String, Object> rawConfig = config.config;
            // SelectedView must be exactly one of the enum names such as "GROUPS"; any other
            // string makes valueOf throw IllegalArgumentException.
            currentViewType = rawConfig.containsKey("SelectedView") ? IndexViewType.valueOf((String) rawConfig.get("SelectedView")) : IndexViewType.STORES;

            // FAVORITES ONLY
            showFavorites = rawConfig.containsKey("FavoritesOnly") ? (Boolean) rawConfig.get("FavoritesOnly") : false;

            // Favorites-only mode hides the view switch, so the list can't leave the favorites
            // filter.
            if (showFavorites) {
                showSwitch = false;
            } else {

                // show/hide the switches
                showSwitch = rawConfig.containsKey("ShowSwitch") ? (Boolean) rawConfig.get("ShowSwitch") : true;
            }

            // categories filter
            if (rawConfig.containsKey("CategoriesFilter")) {
                // Unchecked cast: the stored list is assumed to hold the category IDs that getId
                // returns, since reloadList compares them with contains.
                categoriesFilter = (ArrayList) rawConfig.get("CategoriesFilter");
            }

            // Zero means no category or group was chosen, which reloadList reads as no such
            // filter.
            selectedCategoryID = 0;
            selectedGroupID = 0;
            // load selected view
            loadDirectory(currentViewType, initialLimit, initialOffset);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		// With a module titled "Dining", the tracked view name is "Store Directory Index -
		// Dining".
		String viewName = String.format(Locale.US, "Store Directory Index - %s", config.title);
		AppConfig.trackView(getActivity(), viewName);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// A response still on its way would arrive with no activity.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The whole directory is fetched in one request whatever the view; the view type only changes
	 * what the adapter shows. The URL always asks for stores 0 to 199, merged into one response.
	 */
	private void loadDirectory(IndexViewType viewType, long limit, long offset) {

        currentViewType = viewType;
		// success
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
                directory = new StoreDirectory(obj);
                // reloadList runs before the dialog is dismissed, so the list is rebuilt while
                // loading is still shown.
                reloadList();
				dismissProgressDialog();
			}
		};

		// failure
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
				dismissProgressDialog();
			}
		};

		String siteUrl = AppConfig.getSiteURL();
		long pagePartId = config.pagePartID;
		String apiKey = AppConfig.getAPIKey();
		String url = String.format(Locale.US,"%s/shopkit/api/directories/%d?api_key=%s&merged=1&stores_offset=0&stores_limit=200", siteUrl,pagePartId,apiKey);

		Log.d("URL", url);

		// showProgressDialog replaces any dialog still open, so overlapping fetches never stack
		// dialogs.
		showProgressDialog();
		JsonObjectRequest request = new JsonObjectRequest(url, null, success, error);
		mRequestQueue.add(request);
	}

	/**
	 * Rebuilds the adapter and the visible store list. Without a directory (not loaded yet, or
	 * the stores path) it only redraws the rows it has; onFocusChange also calls it, so it runs
	 * on every search focus change.
	 */
	private void reloadList() {
		if (directory == null) {
			adapter.notifyDataSetChanged();
			return;
		}
		// refresh the adapter
		adapter = new DirectoryListAdapter(getActivity());

        // With no filter of any kind the list is directory.stores itself, not a copy.
        if (selectedCategoryID == 0 && selectedGroupID == 0 && !showFavorites && categoriesFilter.size() == 0) {
            stores = directory.stores;
        } else {

            stores = new ArrayList<StoreDirectoryStore>();
            // The else-if chain adds each store at most once, on the first test it passes.
            // Example: with selectedCategoryID 4, a store whose categories include ID 4 is kept,
            // and one without it is dropped unless a later test matches it.
            for (StoreDirectoryStore store : directory.stores) {
                if (selectedCategoryID != 0 && store.hasCategory(selectedCategoryID)) {
                    stores.add(store);
                } else if (selectedGroupID != 0 && store.groupID != null && store.groupID == selectedGroupID) {
                    stores.add(store);
                } else if (showFavorites && store.isFavorite(getActivity())) {
                    stores.add(store);
                } else if (categoriesFilter.size() > 0) {
                    // categories filter
                    for (StoreDirectoryCategory cat : store.categories) {
                        if (categoriesFilter.contains(cat.getId())) {
                            stores.add(store);
                            break;
                        }
                    }
                }
                Log.v("STORE", store.toString());
            }

            String title = config.title;

            // The action bar title is the matching category or group name, or the module title
            // when neither matches; if several match, the last one wins.
            if (selectedCategoryID != 0) {
                for (StoreDirectoryCategory c : directory.categories) {
                    if (c.getId() == selectedCategoryID) {
                        title = c.name;
                    }
                }
            } else if (selectedGroupID != 0) {

                for (StoreDirectoryGroup group : directory.groups) {
                    if (group.getId() == selectedGroupID) {
                        title = group.name;
                    }
                }
            } else if (categoriesFilter.size() > 0) {
                ArrayList<StoreDirectoryCategory> filtered = new ArrayList<StoreDirectoryCategory>();
                for (StoreDirectoryCategory c : directory.categories) {
                    if (categoriesFilter.contains(c.getId())) {
                        filtered.add(c);
                    }
                }
                // directory.categories is replaced by the filtered list, so the CATEGORIES view
                // and categoryItemTapped both see only the filtered categories from then on.
                directory.categories = filtered;
            }

            ActionBar bar = ((ActionBarActivity)getActivity()).getSupportActionBar();
            bar.setTitle(title);
        }
		setListAdapter(adapter);
	}

	protected void showAlert(String msg) {
		Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

        // The SearchView takes the action bar's themed context so it matches the bar's style.
        searchView = new SearchView(((ActionBarActivity)getActivity()).getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search stores ...");
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);

        searchItem = menu.add(Menu.NONE, searchButtonId, Menu.NONE, "Search");
        searchItem.setIcon(R.drawable.ic_action_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setTitle("Search");
        searchItem.setActionView(searchView);

		MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
		refreshItem.setIcon(R.drawable.ic_action_refresh);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// The view-switch menu (categories, neighborhoods, stores) appears only when showSwitch is
		// true; PlacesTitle renames its stores entry.
		if (showSwitch) {
			((ActionBarActivity) getActivity()).getMenuInflater().inflate(R.menu.store_directory, menu);

            if(config.config.containsKey("PlacesTitle")) {
                MenuItem storeItem = menu.findItem(R.id.menuStores);
                storeItem.setTitle(config.config.get("PlacesTitle").toString());
            }
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// While search is active every row is a store from searchResults, whatever the current
		// view.
		if (searchActive) {
			storeItemTapped(position);
		} else if (currentViewType == IndexViewType.CATEGORIES) {
            categoryItemTapped(position);
        } else if (currentViewType == IndexViewType.GROUPS) {
            groupItemTapped(position);
        } else if (currentViewType == IndexViewType.STORES) {
            storeItemTapped(position);
        }
	}

    /**
     * Opens a new copy of this screen carrying only the category ID; that copy fetches the
     * directory itself and reloadList keeps the stores in this category.
     */
    public void categoryItemTapped(int position) {
        StoreDirectoryCategory category = directory.categories.get(position);

        Intent intent = new Intent(getActivity(), StoreDirectoryIndexActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("SELECTED_CATEGORY", (int)category.getId());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void groupItemTapped(int position) {
        // The group's directory is parceled along, though the new screen still refetches before it
        // filters by SELECTED_GROUP.
        StoreDirectoryGroup group = directory.groups.get(position);

        Intent intent = new Intent(getActivity(), StoreDirectoryIndexActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.STORE_DIRECTORY.toString(), directory);
        bundle.putInt("SELECTED_GROUP", (int) group.getId());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void storeItemTapped(int position) {
        // Picks from the same list getItem uses for the row, so position lines up with what was
        // tapped.
        StoreDirectoryStore store = searchActive ? searchResults.get(position) : stores.get(position);

        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(Parcels.SELECTED_STORE.toString(), store);
        bundle.putParcelable(Parcels.STORE_DIRECTORY.toString(), directory);
        // The stores path has no directory.
        bundle.putBoolean(PLANS_ENABLED, directory != null && directory.plansEnabled);

        intent.putExtras(bundle);
        startActivity(intent);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // The three view-switch items refetch with a new view type, and refresh refetches the
        // current one.
        int itemID = item.getItemId();
        // view switch
        if (itemID == R.id.menuCategories) {
            loadDirectory(IndexViewType.CATEGORIES, initialLimit, initialOffset);

        } else if (itemID == R.id.menuNeighborhoods) {
            loadDirectory(IndexViewType.GROUPS, initialLimit, initialOffset);

        } else if (itemID == R.id.menuStores) {
            loadDirectory(IndexViewType.STORES, initialLimit, initialOffset);

        } else if (itemID == refreshButtonId) {
            loadDirectory(currentViewType, initialLimit, initialOffset);
        }
		return super.onOptionsItemSelected(item);
	}

	private void dismissProgressDialog() {
		// Safe to call with no dialog or one already closed, as both error and success paths call
		// it and onDestroy does too.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (getActivity() != null) {
			// The dialog is indeterminate and can't be cancelled by the user; it only closes
			// through dismissProgressDialog or a newer dialog.
			progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, false);
		}		
	}

    protected void updateSearchResultsFor(String searchTerm)
    {
    }

	@Override
	public boolean onQueryTextSubmit(String s) {
		searchStores(s);
		return true;
	}

    private void searchStores(String s) {
        // A fresh list is made per search, and each response clears and refills the field's
        // current list before sorting.
        searchResults = new ArrayList<StoreDirectoryStore>();

        // success
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {

                searchDirectory = new StoreDirectory(obj);
                searchResults.clear();

                for (int i = 0; i < searchDirectory.stores.size(); i++) {
                    StoreDirectoryStore store = searchDirectory.stores.get(i);
                    searchResults.add(store);
                }
                // Results are sorted by name before the adapter is told to redraw.
                Collections.sort(searchResults, new SearchResultsCompare());
                // This redraws the adapter set most recently; it shows the results only while
                // searchActive is true.
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        };

        // failure
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
                dismissProgressDialog();
            }
        };

        String siteUrl = AppConfig.getSiteURL();
        long pagePartId = config.pagePartID;
        String apiKey = AppConfig.getAPIKey();
        // Uri.encode escapes the query, so "A&B" is sent as A%26B and can't break the query
        // string.
        String url = String.format(Locale.US, "%s/shopkit/api/directories/%d?products=false&promotions=false&api_key=%s&stores_query=%s", siteUrl, pagePartId, apiKey, Uri.encode(s));

        showProgressDialog();
        JsonObjectRequest request = new JsonObjectRequest(url, null, success, error);
        mRequestQueue.add(request);
    }

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		// Losing focus collapses the search field back to its icon.
		if (!hasFocus) {
            searchItem.collapseActionView();
			searchView.setIconified(true);
		}
		searchActive = hasFocus;
		// reloadList swaps in a new adapter, so the row count switches at once between
		// searchResults and the current view's list.
		reloadList();
	}

	@Override
	public boolean onQueryTextChange(String s) {
        updateSearchResultsFor(s);
		// Returning false lets the SearchView carry out its default handling of the text change.
		return false;
	}

	// search results comparison
	public class SearchResultsCompare implements Comparator<StoreDirectoryStore> {
		@Override
		public int compare(StoreDirectoryStore locationA, StoreDirectoryStore locationB) {
			// String.compareTo orders by character code, so upper-case names come first: "Zeta"
			// sorts before "apple".
			return locationA.name.compareTo(locationB.name);
		}
	}

	// list adapter
	public class DirectoryListAdapter extends BaseAdapter {

		private Context context;

		public DirectoryListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

            // STORES and FAVORITES both fall through to stores; CATEGORIES and GROUPS read from
            // directory, so those views need a loaded directory.
            return searchActive ? searchResults.size() :
                    (currentViewType == IndexViewType.CATEGORIES) ?
                            directory.categories.size() :
                            (currentViewType == IndexViewType.GROUPS) ?
                                directory.groups.size() : stores.size();
		}

		@Override
		public Object getItem(int position) {

            return searchActive ? searchResults.get(position) :
                    (currentViewType == IndexViewType.CATEGORIES) ?
                            directory.categories.get(position) :
                            (currentViewType == IndexViewType.GROUPS) ?
                                    directory.groups.get(position) : stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item type shown is a Model, so the row ID is the model's ID.
			return ((Model)getItem(position)).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused only when its ID matches; otherwise a new row is inflated.
			if (view == null || view.getId() != R.id.media_list_item_layout) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				view = inflater.inflate(R.layout.store_directory_index_item, null);
			}

			if (searchActive) {
				view = updateViewForStore(position, view);
			} else if (currentViewType == IndexViewType.CATEGORIES) {
                view = updateViewForCategory(position, view);
            } else if (currentViewType == IndexViewType.GROUPS) {
                view = updateViewForGroup(position, view);
            } else {
                view = updateViewForStore(position, view);
            }
			return view;
		}

		public View updateViewForCategory(int position, View view) {
			StoreDirectoryCategory category = (StoreDirectoryCategory) getItem(position);

			TextView name = (TextView) view.findViewById(R.id.directoryItemName);
			TextView description = (TextView) view.findViewById(R.id.directoryItemDetail);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.directoryItemThumbnail);

            // title
            name.setText(category.name);

            // The detail line is shown only when the category has detail text, and hidden
            // otherwise so it takes no space.
            String desc = category.detail;
            Log.d("TAG", "~~~~ desc: " + desc);
            if (category.detail != null) {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            // logo
            if (category.image != null) {
                // Builds the asset path from the site URL, site ID and image name; site ID 7 and
                // image "logo.png" give /assets/7/2_logo.png under the site URL.
                String logoURL = String.format(Locale.US,"%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), category.image);
                Picasso.with(context).load(logoURL).transform(new ImageUtil.CircleTransformation()).into(thumbnail);
            } else {
                // Without an image the bundled placeholder gets the same circle crop, so all rows
                // look alike.
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.directory_image_placeholder);
                thumbnail.setImageBitmap(new ImageUtil.CircleTransformation().transform(bm));
            }
			return view;
		}

        public View updateViewForGroup(int position, View view) {
            StoreDirectoryGroup group = (StoreDirectoryGroup) getItem(position);

            TextView name = (TextView) view.findViewById(R.id.directoryItemName);
            name.setText(group.name);

            TextView description = (TextView) view.findViewById(R.id.directoryItemDetail);
            // Group rows have only a name, so the detail line and thumbnail are hidden.
            description.setVisibility(View.GONE);

            ImageView thumbnail = (ImageView) view.findViewById(R.id.directoryItemThumbnail);
            thumbnail.setVisibility(View.GONE);

            return view;
        }

		public View updateViewForStore(int position, View view) {
			StoreDirectoryStore store = (StoreDirectoryStore) getItem(position);

			TextView name = (TextView) view.findViewById(R.id.directoryItemName);
			TextView description = (TextView) view.findViewById(R.id.directoryItemDetail);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.directoryItemThumbnail);

			// title
			name.setText(store.name);

			// A description only decides whether the detail line shows; the text shown is the
			// store's category names. Example: categories "Food" and "Gifts" give "Food, Gifts",
			// and no categories give an empty line.
			if (store.description != null) {
				// detail line lists the store's category names
                ArrayList<String> rawCategories = new ArrayList<String>();
                for (int i = 0; i < store.categories.size(); i++) {
                    rawCategories.add(store.categories.get(i).name);
                }
                String categories = TextUtils.join(", ", rawCategories);
				description.setText(categories);
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}

			// logo
			if (store.logo != null) {
				String logoURL = String.format(Locale.US,"%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), store.logo);
				Picasso.with(context).load(logoURL).transform(new ImageUtil.CircleTransformation()).into(thumbnail);
			} else {
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.directory_image_placeholder);
				thumbnail.setImageBitmap(new ImageUtil.CircleTransformation().transform(bm));
			}
			return view;
		}
	}
}
