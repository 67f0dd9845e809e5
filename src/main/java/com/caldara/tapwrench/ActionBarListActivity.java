package com.caldara.tapwrench;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListActivity-style members for a screen with an action bar. The subclass's own layout must hold
 * a ListView with the id @android:id/list; it is picked up when the subclass calls
 * setContentView, and its item clicks go to onListItemClick. A subclass may set its own
 * OnItemClickListener on the list instead, which then replaces that routing.
 */
public class ActionBarListActivity extends BaseActivity {

    private ListView listView;

    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Called after every setContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        listView = (ListView) findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener(onClickListener);
        }
    }

    public ListView getListView() {
        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Called when a list item is tapped. Does nothing here; subclasses override it.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}
