/*
 * Shows the app's modules as a grid of icon buttons and opens the chosen module's activity.
 * onCreate loads the config and keeps every module whose kind is not DASHBOARD. It backs the grid
 * with an inner adapter that reads that filtered list. getView tags each item view with its
 * position. onModuleSelect reads that tag back to find the module, mark it current on the
 * application and start its activity. The action bar takes the configured bar color, which also
 * tints the labels.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeDashboard extends BaseActivity {

    /**
     * Filtered module list; grid positions and view tags index into it, not into the full config
     * list.
     */
    private ArrayList<ModuleConfig> modules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        EasyTracker.getInstance().activityStart(this);

        Map<String, Object> config = AppConfig.load(this);
        List<ModuleConfig> allModules = ModuleConfig.loadModules(config);

        modules = new ArrayList<ModuleConfig>();
        for(ModuleConfig module: allModules){
            if(!module.kind.equals("DASHBOARD")) {
                modules.add(module);
            }
        }

        GridView grid = (GridView) findViewById(R.id.dashboard_grid);
        grid.setAdapter(new DashboardAdapter(this));

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
    }

    public void onModuleSelect(View view) {
        // The view must carry the Integer position set as its tag in getView.
        Integer position = (Integer) view.getTag();
        ModuleConfig module = modules.get(position);
        TapWrenchApplication.getInstance().setCurrentModule(module);

        Intent intent = new Intent(this, module.getActivity());
        startActivity(intent);
    }

    public class DashboardAdapter extends BaseAdapter {

        private Context context;

        public DashboardAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return HomeDashboard.this.modules.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // inflate or reuse a dashboard item for the module at this position
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = HomeDashboard.this.getLayoutInflater().inflate(R.layout.dashboard_item, null);
            }
            // Set on every call, since a recycled view still carries the position it last showed.
            convertView.setTag(position);

            ModuleConfig module = HomeDashboard.this.modules.get(position);
            int tint = AppConfig.getBarColor();

            ImageButton button = (ImageButton) convertView.findViewById(R.id.dashboard_item_button);
            // The icon name is looked up as a drawable in this package; with an empty name the
            // button keeps its layout defaults.
            if(!"".equals(module.getIcon())) {
                int drawableID = context.getResources().getIdentifier("drawable/" + module.getIcon(), null, context.getPackageName());
                Drawable icon = HomeDashboard.this.getResources().getDrawable(drawableID);

                button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                button.setImageDrawable(icon);
                button.setScaleType(ImageView.ScaleType.CENTER);
            }

            TextView buttonLabel = (TextView)convertView.findViewById(R.id.dashboard_item_label);
            // An empty tabTitle falls back to the module title.
            buttonLabel.setText(module.tabTitle.equals("") ? module.title : module.tabTitle);
            buttonLabel.setTextColor(tint);

            return convertView;
        }
    }
}
