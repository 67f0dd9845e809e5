/*
 * Holds events module settings on top of the base ModuleConfig. These are how many days of events
 * to retrieve (default 30), a list of map location states, which detail type to show, and flags
 * for settings and favorites-only display.
 */
package com.caldara.tapwrench.util;

import java.util.List;
import java.util.Map;

public class EventsModuleConfig extends ModuleConfig {

	/**
	 * Possible values for detailType; when "DetailType" is absent, DETAIL_TYPE_EVENT is used.
	 */
	public static int DETAIL_TYPE_EVENT = 0;
	public static int DETAIL_TYPE_SERIES = 1;
	public int numOfDays;
	public List<String> mapLocationStates;
	public Boolean settingsEnabled;
	public Boolean favoritesOnly;
	public int detailType;

	public EventsModuleConfig(Map<String,Object> conf) {
		super(conf);
		
		// The map holds the day count as a string, so "14" becomes 14.
		numOfDays = conf.get("NumDaysRetrieval") != null ? Integer.parseInt((String) conf.get("NumDaysRetrieval")) : 30;
		// No default is applied here, so this is null when the key is absent.
		mapLocationStates = (List<String>)conf.get("MapLocationStates");
		detailType = conf.get("DetailType") != null ? Integer.parseInt((String) conf.get("DetailType")) : DETAIL_TYPE_EVENT;
		settingsEnabled = conf.get("SettingsEnabled") != null ? (Boolean) conf.get("SettingsEnabled") : true;
		favoritesOnly = conf.get("OnlyFavorites") != null ? (Boolean) conf.get("OnlyFavorites") : false;
	}
}
