/*
 * Describes one navigation menu entry built from a configuration map. A map with a non-null
 * "Modules" entry makes a header, which gets a background color and child item maps. Any other map
 * makes a module entry, which gets an icon name and a ModuleConfig that supplies its module
 * configuration and activity class. config is set only for module entries, so getModuleConfig and
 * getActivity expect a non-header item.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;

import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.Map;

public class DeckNavigationItem extends Model {
    public boolean isHeader;

    public String title;
    public String tabTitle;
    private String icon;

    private int titleBackgroundColor;
    private Map<String, Object> configuration;
    public ModuleConfig config;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        // Only id, title and config go into the parcel; isHeader, tabTitle, icon, the color and
        // the raw map are not written.
        dest.writeParcelable(config, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public DeckNavigationItem(Map<String, Object> conf) {
        isHeader = (conf.get("Modules") != null);
        title = (conf.get("Title") != null) ? (String) conf.get("Title") : "";
        // Falls back to title, which is itself "" when "Title" is absent.
        tabTitle = (conf.get("TabTitle") != null) ? (String) conf.get("TabTitle") : title;
        if (isHeader) {
            // A missing color key becomes "", which setTitleBackgroundColor turns into
            // transparent.
            setTitleBackgroundColor((conf.get("TitleBackgroundColor") != null) ? (String) conf.get("TitleBackgroundColor") : "");
        } else {
            icon = (conf.get("Icon") != null) ? (String) conf.get("Icon") : "";
            config = new ModuleConfig(conf);
        }

        // Keeps the whole map so getChildItems can read "Modules" later.
        configuration = conf;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Map<String, Object>> getChildItems() {
        // The unchecked cast returns null for non-header items and throws ClassCastException if
        // "Modules" is not an ArrayList.
        return (ArrayList<Map<String, Object>>) configuration.get("Modules");
    }

    public Object getModuleConfig() {
        return config.getConfigForType();
    }

    public void setTitleBackgroundColor(String hexValue) {
        if (hexValue.equals("")) {
            // An empty string skips parsing and stores android.R.color.transparent.
            titleBackgroundColor = android.R.color.transparent;
        } else {
            // Adds the '#' prefix, e.g. "FF8800" becomes "#FF8800"; Color.parseColor throws
            // IllegalArgumentException on malformed hex.
            String colorString = String.format("#%s", hexValue);
            titleBackgroundColor = Color.parseColor(colorString);
        }
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public String getIcon() {
        String iconStr = "";
        if ((icon != null) && !icon.equals("")) {
            // Strips the extension and turns hyphens into underscores, e.g. "my-icon.png" becomes
            // "my_icon"; a dot at index 0, as in ".png", is not treated as an extension.
            if (icon.lastIndexOf(".") > 0) {
                iconStr = icon.substring(0, icon.lastIndexOf("."));
            } else {
                iconStr = icon;
            }
            iconStr = iconStr.replaceAll("-", "_");
        }
        return iconStr;
    }

    public int getIconResourceId(Context context) {
        // Looks up a drawable by the cleaned name; Resources.getIdentifier returns 0 when no such
        // drawable exists.
        return context.getResources().getIdentifier("drawable/" + getIcon(), null, context.getPackageName());
    }

    public Class<?> getActivity() {
        return config.getActivity();
    }
}
