/*
 * Base for fragments that fetch JSON from a URL and show the parsed items through an inner
 * adapter. Subclasses supply the cached result list, the parsing and the row views, and the
 * adapter reads every row from getCachedResults. The fragment reloads on resume. loadData either
 * reuses a non-empty cache or clears it and starts a FetchDataTask. That task's response goes to
 * handleResponse, which parses it and refreshes the adapter.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.caldara.tapwrench.models.Model;

import java.util.List;

public abstract class JsonFragment<T extends Model> extends FetchFragment {

    protected static String TAG = "JSON_ITEM";
    protected String url;
    protected Boolean useCache;
    protected JsonAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new JsonAdapter(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an explicit setting, every resume fetches again; setUseCache(true) keeps a
        // non-empty cache across resumes.
        if(this.useCache == null) {
            this.loadData(false);
        }
        else {
            this.loadData(this.useCache);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseCache(Boolean useCache) {
        this.useCache = useCache;
    }

    protected abstract View updateViewForDisplay(T item, int position, View convertView, ViewGroup parent);
    protected abstract void parseResponse(Object response);
    protected abstract List<T> getCachedResults();

    public void loadData() {
        this.adapter.loadData(true);
    }

    public void loadData(boolean useCache) {
        this.adapter.loadData(useCache);
    }

    public class JsonAdapter extends BaseAdapter implements FetchDataHandler {

        private Context context;

        public JsonAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return (JsonFragment.this.getCachedResults() == null) ? 0 : JsonFragment.this.getCachedResults().size();
        }

        public Object getItem(int position) {
            return JsonFragment.this.getCachedResults().get(position);
        }

        public long getItemId(int position) {
            return JsonFragment.this.getCachedResults().get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            T item = JsonFragment.this.getCachedResults().get(position);
            return updateViewForDisplay(item, position, convertView, parent);
        }

        public void handleResponse(Object response) {
            JsonFragment.this.parseResponse(response);
            this.notifyDataSetChanged();
        }

        public void loadData(boolean useCache) {
            // With useCache true and 5 cached items, nothing is fetched; with false, or an empty
            // list, the list is cleared and fetched again. getCachedResults must not return null
            // here.
            if (!useCache || JsonFragment.this.getCachedResults().size() == 0) {
                JsonFragment.this.getCachedResults().clear();
                new FetchDataTask(this.context, JsonAdapter.this).execute(JsonFragment.this.url);
            }

        }
    }
}
