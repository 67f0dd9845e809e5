/*
 * Base for list fragments that fetch JSON and list the parsed items. While WORKING and COMPLETE
 * broadcasts report a load, it shows a progress dialog the user cannot dismiss. onActivityCreated
 * builds the adapter, registers the receiver on the host activity and loads a shared, faded
 * placeholder image. Unlike the activity version, the loading flag is per instance and the
 * receiver stays registered until onDestroy. The running FetchDataTask is kept so onDestroy can
 * cancel it. loadData() without an argument skips the cache and fetches again.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.List;

public abstract class JsonListFragment<T extends Model> extends ListFragment {

    private static String TAG = "JSON_LIST";
    /**
     * Static placeholder shared by all instances of every subclass, loaded once from the drawable
     * named icon.
     */
    protected static Drawable defaultImage;

    protected String url;
    protected JsonListAdapter adapter;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;
    /**
     * Per instance, so a new fragment starts with no dialog even if another fragment's load is
     * still running.
     */
    protected Boolean isLoading = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.adapter = new JsonListAdapter(getActivity());
        // The adapter is created here, so loadData has no adapter before onActivityCreated runs.
        setListAdapter(this.adapter);

        if(this.isLoading) {
            this.showProgressDialog();
        }

        // Registered on the activity and removed only in onDestroy, so broadcasts still arrive
        // while paused. A view made again (back stack) keeps the receiver already registered.
        if (receiver == null) {
            this.createReceiver();
        }

        if(defaultImage == null) {
            int drawableId = getResources().getIdentifier("icon", "drawable", getActivity().getPackageName());
            // mutate gives this drawable its own state, so the alpha of 50 out of 255 (about 20%
            // opacity) does not fade other uses of the icon.
            defaultImage = getResources().getDrawable(drawableId).mutate();
            defaultImage.setAlpha(50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy (){
        super.onDestroy();
        // Closes the dialog, cancels the held fetch, then unregisters from the activity the
        // receiver was registered on.
        dismissProgressDialog();

        if(this.adapter != null) {
            this.adapter.cancelDataLoad();
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

        Log.v("JSON", "View destroyed and loading cancelled");
    }

    @Override
    public void onResume() {
        super.onResume();

        // After onActivityCreated the receiver is already set, so this registers only when it is
        // null.
        if (receiver == null) {
            createReceiver();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Unlike the activity version, the no-argument form skips the cache.
     */
    public void loadData() {
        this.adapter.loadData(false);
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
        getActivity().registerReceiver(receiver, filter);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if(progressDialog != null) { progressDialog.dismiss(); }
        // getActivity is null once the fragment is detached, so no dialog is built then. The false
        // argument stops the user from dismissing it, leaving COMPLETE or onDestroy to close it.
        if(this.getActivity() != null) {
            progressDialog = ProgressDialog.show(this.getActivity(), null, "Loading...", true, false);
        }
    }

    protected void updateBannerImage(ModuleConfig module, ImageView banner) {
        if(banner != null) {
            if (module.getBanner() != "") {
                int drawableId = getResources().getIdentifier(module.getBanner(), "drawable", getActivity().getPackageName());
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
        private FetchDataTask task;

        public JsonListAdapter(Context context) {
            this.context = context;
        }

        public void loadData(boolean useCache) {

            if (!useCache || JsonListFragment.this.getCachedResults().size() == 0) {
                JsonListFragment.this.getCachedResults().clear();
                // Only the latest task is held, for cancelDataLoad.
                this.task = new FetchDataTask(context, JsonListAdapter.this);
                this.task.execute(url);
            }
        }

        public void cancelDataLoad() {
            if(this.task != null) {
                // cancel(true) also interrupts the task's background thread if it is running.
                this.task.cancel(true);
            }
        }

        public void handleResponse(Object response) {
            JsonListFragment.this.parseResponse(response);
            notifyDataSetChanged();
        }

        public int getCount() {
            return (JsonListFragment.this.getCachedResults() == null) ? 0 : JsonListFragment.this.getCachedResults().size();
        }

        public Object getItem(int position) {
            return JsonListFragment.this.getCachedResults().get(position);
        }

        public long getItemId(int position) {
            return JsonListFragment.this.getCachedResults().get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            T item = JsonListFragment.this.getCachedResults().get(position);
            return updateViewForDisplay(item, position, convertView, parent);
        }
    }
};
