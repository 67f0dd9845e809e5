/*
 * Reads navigation drawer ("deck") settings from a config map. The "Deck" entry supplies
 * appearance values and "Sections" supplies the navigation entries. The constructor fills each
 * field from "Deck" and uses a fixed default whenever a key is absent. Hex color strings become
 * Android color ints through the setters, and numeric values arrive as strings and are parsed.
 * Sections become DeckNavigationItem objects in one flat list. Image names are turned into
 * drawable resource ids only when a caller passes in a Context.
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.graphics.Color;

import com.caldara.tapwrench.models.DeckNavigationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeckNavigationConfig {

	public Long ledgeSize;
	public Boolean headerLoadsHome;
	public Boolean showMadeBy;
	public Long rowHeight;
    public Boolean backButtonTogglesDrawer;

	public Long fontSize;
	public String fontName;
    public String backgroundImage;

    public String banner;
    public Long bannerHeight;
    public Long bannerPaddingTop;
    public Long bannerPaddingBottom;

    public String footer;
    public Long footerHeight;
    public Long footerPaddingTop;
    public Long footerPaddingBottom;

    public String sectionBackgroundImage;
	public int sectionBackgroundColor;
	public int sectionFontColor;
	public Long sectionFontSize;
	public int sectionHeight;
	public int sectionNameLeftInset;
	public int sectionNameRightInset;
	public Boolean sectionUppercaseName;
	public String sectionFontName;


	private int backgroundColor;
	public int fontColor;
	
	Map<String, Object> deckConfig;
    public ArrayList<Map<String, Object>> sectionConfigs;
    private ArrayList<DeckNavigationItem> items;
	
	public DeckNavigationConfig(Map<String,Object> config) {

		Long footerHeightDefault = (long) 120;
		int sectionNameRightInsetDefault = 10;
		boolean sectionUppercaseNameDefault = true;
        Long footerPaddingBottomDefault = (long) 0;

		// The map must contain a "Deck" entry, because every lookup below reads from it;
		// "Sections" may be missing, which leaves the item list empty.
		deckConfig = (Map<String,Object>) config.get("Deck");
        sectionConfigs = (ArrayList<Map<String, Object>>) config.get("Sections");
		
		// Colors are hex digits without a leading '#'; when the key is absent the default "000000"
		// gives black.
		setBackgroundColor(deckConfig.get("BackgroundColor") != null ? (String) deckConfig.get("BackgroundColor") : "000000");
		backgroundImage = deckConfig.get("BackgroundImage") != null ? (String) deckConfig.get("BackgroundImage") : ""; // remove extension
            // Drawables are looked up by name without an extension, so "bg.png" becomes "bg". A
            // name whose only dot is at index 0, such as ".png", is kept whole because the dot
            // must be past index 0.
            backgroundImage = (backgroundImage.lastIndexOf(".") > 0) ? backgroundImage.substring(0, backgroundImage.lastIndexOf(".")) : backgroundImage;
        backButtonTogglesDrawer = deckConfig.get("BackButtonTogglesDrawer") != null ? (Boolean) deckConfig.get("BackButtonTogglesDrawer") : true;
        headerLoadsHome = deckConfig.get("HeaderLoadsHome") != null ? (Boolean) deckConfig.get("HeaderLoadsHome") : true;

        banner = deckConfig.get("Banner") != null ? (String) deckConfig.get("Banner") : "";
        // Numeric settings are stored as strings in the map and parsed here; a non-numeric string
        // throws NumberFormatException.
        bannerHeight = deckConfig.get("BannerHeight") != null ? Long.parseLong((String) deckConfig.get("BannerHeight")) : (long) 120;
        bannerPaddingTop = deckConfig.get("BannerPaddingTop") != null ? Long.parseLong((String) deckConfig.get("BannerPaddingTop")) : (long) 0;
        bannerPaddingBottom = deckConfig.get("BannerPaddingBottom") != null ? Long.parseLong((String) deckConfig.get("BannerPaddingBottom")) : (long) 0;

        footer = deckConfig.get("Footer") != null ? (String) deckConfig.get("Footer") : "";
        footerHeight = deckConfig.get("FooterHeight") != null ? Long.parseLong((String) deckConfig.get("FooterHeight")) : footerHeightDefault;
        footerPaddingTop = deckConfig.get("FooterPaddingTop") != null ? Long.parseLong((String) deckConfig.get("FooterPaddingTop")) : (long) 0;
        footerPaddingBottom = deckConfig.get("FooterPaddingBottom") != null ? Long.parseLong((String) deckConfig.get("FooterPaddingBottom")) : footerPaddingBottomDefault;


		setFontColor(deckConfig.get("FontColor") != null ? (String) deckConfig.get("FontColor") : "FFFFFF");
		fontName = deckConfig.get("FontName") != null ? (String) deckConfig.get("FontName") : "";
        fontSize = deckConfig.get("FontSize") != null ? Long.parseLong((String) deckConfig.get("FontSize")) : (long) 16;

        // The empty default is what setSectionBackgroundColor treats as "no color".
        setSectionBackgroundColor(deckConfig.get("SectionBackgroundColor") != null ? (String) deckConfig.get("SectionBackgroundColor") : "");
        sectionBackgroundImage = deckConfig.get("SectionBackgroundImage") != null ? (String) deckConfig.get("SectionBackgroundImage") : "";
        setSectionFontColor(deckConfig.get("SectionFontColor") != null ? (String) deckConfig.get("SectionFontColor") : "FFFFFF");
        sectionFontName = deckConfig.get("SectionFontName") != null ? (String) deckConfig.get("SectionFontName") : "";
        sectionFontSize = deckConfig.get("SectionFontSize") != null ? Long.parseLong((String) deckConfig.get("SectionFontSize")) : (long) 13;

        sectionHeight = deckConfig.get("SectionHeight") != null ? Integer.parseInt((String) deckConfig.get("SectionHeight")) : 120;
        sectionNameLeftInset = deckConfig.get("SectionNameLeftInset") != null ? Integer.parseInt((String) deckConfig.get("SectionNameLeftInset")) : 10;
        sectionNameRightInset = deckConfig.get("SectionNameRightInset") != null ? Integer.parseInt((String) deckConfig.get("SectionNameRightInset")) : sectionNameRightInsetDefault;
        // Boolean settings must be real Boolean objects in the map, unlike the numeric ones, which
        // are strings.
        sectionUppercaseName = deckConfig.get("SectionUppercaseName") != null ? (Boolean) deckConfig.get("SectionUppercaseName") : sectionUppercaseNameDefault;


        ledgeSize = deckConfig.get("LedgeSize") != null ? Long.parseLong((String) deckConfig.get("LedgeSize")) : (long) 240;

        rowHeight = deckConfig.get("RowHeight") != null ? Long.parseLong((String) deckConfig.get("RowHeight")) : (long) 80;
		showMadeBy = deckConfig.get("ShowMadeBy") != null ? (Boolean) deckConfig.get("ShowMadeBy") : false;

		// The list is created before the traversal because updateNavigationItems appends to it.
		items = new ArrayList<DeckNavigationItem>();
        if (sectionConfigs != null) {
            updateNavigationItems(sectionConfigs);
        }
	}

    public List<DeckNavigationItem> getItems() { return items; }

    /**
     * Flattens sections depth-first, with each header followed by its children. Sections [A
     * (header with a1, a2), B] give items A, a1, a2, B, and headers nested inside headers recurse
     * the same way.
     */
    private void updateNavigationItems(ArrayList<Map<String, Object>> configs) {

		for (Map<String, Object> itemConfig : configs) {
			DeckNavigationItem item = new DeckNavigationItem(itemConfig);
			items.add(item);

			if (item.isHeader) {
				updateNavigationItems(item.getChildItems());
			}
		}
	}

	public void setBackgroundColor(String colorString) {
		// "FF0000" becomes "#FF0000" and parses to opaque red. Color.parseColor takes #RRGGBB or
		// #AARRGGBB and throws IllegalArgumentException for anything else.
		String cs = String.format("#%s", colorString);
		backgroundColor =  Color.parseColor(cs);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

    public int getBackgroundImage (Context con) {
        // getIdentifier returns 0 when no drawable has that name, which includes the empty default
        // name.
        return con.getResources().getIdentifier("drawable/" + backgroundImage, null, con.getPackageName());

    }

	public void setFontColor(String colorString) {
		String cs = String.format("#%s", colorString);
		fontColor = Color.parseColor(cs);
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setSectionBackgroundColor(String colorString) {
        if (colorString.equals("")) {
            // This stores the framework's transparent color resource id, not a parsed ARGB value.
            this.sectionBackgroundColor = android.R.color.transparent;
        } else {
            String cs = String.format("#%s", colorString);
            this.sectionBackgroundColor = Color.parseColor(cs);
        }
	}

	public int getSectionBackgroundColor() {
		return sectionBackgroundColor;
	}

    /**
     * An empty name, the default when the key is absent, means no image is configured.
     */
    public boolean hasSectionBackgroundImage() { return sectionBackgroundImage.length() > 0; }

    public int getSectionBackgroundImage (Context con) { return con.getResources().getIdentifier("drawable/" + sectionBackgroundImage, null, con.getPackageName()); }

	public void setSectionFontColor(String colorString) {
		String cs = String.format("#%s", colorString);
		this.sectionFontColor = Color.parseColor(cs);
	}

	public int getSectionFontColor() {
		return sectionFontColor;
	}
    
}
