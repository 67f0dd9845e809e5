/*
 * Shows a tappable list of store promotions loaded as JSON over HTTP with Volley. Once the
 * activity exists, the fragment reads the current module, builds a request queue and starts a
 * load; the load shows a blocking progress dialog, and on success parses a StoreDirectory and
 * installs a fresh adapter over its promotions. A Refresh action-bar item repeats the load, and
 * tapping a row opens a detail activity with that promotion in the intent extras. The inner
 * adapter reads the fragment's promotions field directly, so that field must be set before the
 * adapter is attached.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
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
import com.caldara.tapwrench.models.StoreDirectory;
import com.caldara.tapwrench.models.StoreDirectoryPromotion;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ImageUtil;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class StorePromotionsIndexFragment extends ListFragment {
    /**
     * Set in onActivityCreated; onStart and loadDirectory dereference it, so both rely on that
     * having run first.
     */
    public ModuleConfig config;
    /**
     * Menu item id given to the Refresh item; onOptionsItemSelected compares against it after
     * unboxing.
     */
    private final Integer refreshButtonId = 0;
    /**
     * At most one dialog is kept here; showProgressDialog dismisses the old one before replacing
     * it.
     */
    private ProgressDialog progressDialog;
    public String url;
    /**
     * Null until the first successful response.
     */
    public StoreDirectory directory;
    private DirectoryListAdapter adapter;
    private RequestQueue mRequestQueue;
    public ArrayList<StoreDirectoryPromotion> promotions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_promotions_index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no Refresh item appears.
        setHasOptionsMenu(true);

        // Get the current module and set it to the module config
        config = TapWrenchApplication.getInstance().getCurrentModule();

        // Get the request queue
        mRequestQueue = Volley.newRequestQueue(getActivity());

        // Must follow the two assignments above, because loadDirectory uses both config and the
        // queue.
        this.loadDirectory();
    }

    @Override
    public void onStart() {
        super.onStart();

        // For a module titled "Deals" the tracked name is "Store Directory Index - Deals".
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
        // Closes any loading dialog before the fragment goes away.
        dismissProgressDialog();
        // A response still on its way would arrive with no activity.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matching every request cancels all pending loads in this queue.
                return true;
            }
        });
    }

    private void loadDirectory() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                directory = new StoreDirectory(obj);
                reloadList();
                dismissProgressDialog();
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Directory and adapter are left untouched, so any earlier list stays on screen.
                showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
                dismissProgressDialog();
            }
        };

        String siteUrl = AppConfig.getSiteURL();
        long pagePartId = config.pagePartID;
        String apiKey = AppConfig.getAPIKey();
        // With pagePartID 42 the path becomes /shopkit/api/directories/42, followed by the API key
        // and merged=1.
        String url = String.format(Locale.US, "%s/shopkit/api/directories/%d?api_key=%s&merged=1", siteUrl, pagePartId, apiKey);
        showProgressDialog();

        // A null request body makes this a GET, and Volley delivers both callbacks on the main
        // thread.
        mRequestQueue.add(new JsonObjectRequest(url, null, success, error));
    }

    private void reloadList() {
        adapter = new DirectoryListAdapter(getActivity());
        // Assigned before setListAdapter because the adapter's getCount reads this field as soon
        // as it is attached.
        promotions = directory.promotions;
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

        MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refreshItem.setIcon(R.drawable.ic_action_refresh);
        // Keeps Refresh visible in the action bar, not tucked into the overflow menu.
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onListItemClick (ListView list, View view, int position, long id) {
        promotionItemTapped(position);
    }

    public void promotionItemTapped(int index) {
        // Row positions match indexes here because the adapter lists the same promotions object.
        StoreDirectoryPromotion promotion = directory.promotions.get(index);

        Intent detailIntent = new Intent(getActivity(), StorePromotionDetailActivity.class);
        Bundle extras = new Bundle();
        // The detail activity can only read the promotion back with this same key string.
        extras.putParcelable(Parcels.SELECTED_PROMOTION.toString(), promotion);
        detailIntent.putExtras(extras);
        startActivity(detailIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == refreshButtonId) {
            loadDirectory();
        }

        // Refresh also falls through here, so the superclass decides the returned value.
        return super.onOptionsItemSelected(item);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgressDialog() {
        // Prevents repeated refreshes from stacking several dialogs.
        if (progressDialog != null)
            progressDialog.dismiss();

        // When the fragment is detached no dialog is shown, and the dismiss calls then find
        // nothing showing.
        if (getActivity() != null) {
            // Indeterminate and not cancelable, so the user cannot back out of the dialog while a
            // load runs.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, false);
        }
    }

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    public class DirectoryListAdapter extends BaseAdapter {
        private Context context;

        public DirectoryListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        @Override
        public Object getItem(int i) {
            return promotions.get(i);
        }

        @Override
        public long getItemId(int i) {
            StoreDirectoryPromotion  item = (StoreDirectoryPromotion) getItem(i);
            return item.getId();        }

        @Override
        public View getView(int i, View convertViewIn, ViewGroup viewGroup) {
            View convertView = convertViewIn;
            // A recycled view is reused only if its id matches; any other view is replaced by a
            // newly inflated row.
            if (convertView == null || convertView.getId() != R.id.media_list_item_layout) {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.store_directory_index_item, null);
            }

            StoreDirectoryPromotion item = (StoreDirectoryPromotion) getItem(i);
            TextView itemName = (TextView) convertView.findViewById(R.id.directoryItemName);
            TextView itemDetail = (TextView) convertView.findViewById(R.id.directoryItemDetail);
            ImageView itemThumbnail = (ImageView) convertView.findViewById(R.id.directoryItemThumbnail);

            itemName.setText(item.storeName);
            itemDetail.setText(item.title);

            String logo;
            // Picks the store logo first, then the store image, then the promotion image; an empty
            // logo with store image "a.png" gives "a.png".
            if (item.storeLogo != null && !item.storeLogo.equals("")) {
                logo = item.storeLogo;
            }
            else if (item.storeImage != null && !item.storeImage.equals("")) {
                logo = item.storeImage;
            }
            else {
                logo = item.image;
            }

            // With site id 7 and logo "a.png" the path is /assets/7/2_a.png under the site URL.
            String imageUrl = String.format(Locale.US, "%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), logo);
            Log.v("PROMOTION", String.format("Loading image from %s", imageUrl));
            // Picasso shows the placeholder until the image loads, then draws it through the
            // circle transformation.
            Picasso.with(context).load(imageUrl).
                    placeholder(R.drawable.directory_image_placeholder).
                    transform(new ImageUtil.CircleTransformation()).
                    into(itemThumbnail);

            return convertView;
        }
    }

}
