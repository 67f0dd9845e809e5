/*
 * Base for list activities that fetch JSON from a URL and show the parsed items, with a progress
 * dialog driven by WORKING and COMPLETE broadcasts. Subclasses supply the result list, the
 * parsing, the row views and the adapter instance. The adapter starts a FetchDataTask and, on a
 * response, parses it and refreshes. A receiver stays registered from onCreate or onResume until
 * onPause. Its loading flag is static, so a newly created activity reopens the dialog if a load is
 * still reported as working. Banner helpers show a module's banner drawable or collapse the banner
 * view.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.List;

public abstract class JsonListActivity<T extends Model> extends ActionBarListActivity {

    private static String TAG = "JSON_LIST";
    /**
     * Static, so it is shared by every instance of every subclass and outlives an activity
     * recreated mid-load.
     */
    protected static Boolean isLoading = false;

    protected String url;
    /**
     * Not assigned in this class; a subclass must create it before loadData is called.
     */
    protected JsonListAdapter adapter;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isLoading) {
            this.showProgressDialog();
        }

        // onResume then finds a non-null receiver, so the first resume does not register a second
        // one.
        createReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        dismissProgressDialog();

        // Unregistered on pause, so progress broadcasts sent while paused are missed, and the
        // dialog has already been closed.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (receiver == null) {
            createReceiver();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void loadData() {
        this.adapter.loadData(true);
    }

    public void loadData(boolean useCache) {
        this.adapter.loadData(useCache);
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent in) {
                if (in.getAction().equals(FetchTask.STATE.WORKING.toString())) {
                    Log.v(TAG, "Working ...");
                    isLoading = true;
                    showProgressDialog();
                }
                else if (in.getAction().equals(FetchTask.STATE.COMPLETE.toString())) {
                    Log.v(TAG, "Complete ...");
                    isLoading = false;
                    dismissProgressDialog();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(FetchTask.STATE.WORKING.toString());
        filter.addAction(FetchTask.STATE.COMPLETE.toString());
        registerReceiver(receiver, filter);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Closes any earlier dialog so at most one is shown; the two true arguments make it
        // indeterminate and cancelable by the user.
        if(progressDialog != null) { progressDialog.dismiss(); }
        progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
    }

    protected void updateBannerImage(ModuleConfig module, ImageView banner) {
        if(banner != null) {
            if (module.getBanner() != "") {
                // getIdentifier returns 0 when no drawable has that name, so the banner is hidden
                // instead.
                int drawableId = getResources().getIdentifier(module.getBanner(), "drawable", getPackageName());
                if (drawableId > 0) {
                    banner.setImageResource(drawableId);
                }
                else {
                    this.hideBannerImage(banner);
                }
            }
            else {
                this.hideBannerImage(banner);
            }
        }
    }

    protected void hideBannerImage(ImageView banner) {
        // The banner must sit in a RelativeLayout or this cast throws; zeroing the height and
        // margins removes its space.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)banner.getLayoutParams();
        params.height = 0;
        params.setMargins(0, 0, 0, 0);
        banner.setLayoutParams(params);
    }

    protected abstract List<T> getCachedResults();
    protected abstract List<T> parseResponse(Object response);
    protected abstract View updateViewForDisplay (T item, int position, View convertView, ViewGroup parent);

    public class JsonListAdapter extends BaseAdapter implements FetchDataHandler {

        public Context context;

        public JsonListAdapter(Context context) {
            this.context = context;
        }

        public void loadData(boolean useCache) {

            // A non-empty cache is kept unless useCache is false; otherwise the list is cleared
            // before the new fetch.
            if (!useCache || JsonListActivity.this.getCachedResults().size() == 0) {
                JsonListActivity.this.getCachedResults().clear();
                new FetchDataTask(context, JsonListAdapter.this).execute(url);
            }
        }

        /**
         * parseResponse must fill the list that getCachedResults returns, since rows are read only
         * from there.
         */
        public void handleResponse(Object response) {
            JsonListActivity.this.parseResponse(response);
            notifyDataSetChanged();
        }

        public int getCount() {
            return (JsonListActivity.this.getCachedResults() == null) ? 0 : JsonListActivity.this.getCachedResults().size();
        }

        public Object getItem(int position) {
            return JsonListActivity.this.getCachedResults().get(position);
        }

        public long getItemId(int position) {
            return JsonListActivity.this.getCachedResults().get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            T item = JsonListActivity.this.getCachedResults().get(position);
            return updateViewForDisplay(item, position, convertView, parent);
        }
    }
};
