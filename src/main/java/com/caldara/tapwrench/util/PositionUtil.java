package com.caldara.tapwrench.util;

import com.caldara.tapwrench.models.Position;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionUtil {
	/**
	 * Geocoding results keyed by the exact query string. Only successful lookups are stored.
	 */
	private static Map<String, Position> cachedPositions = null;
	
	public static Position parsePosition(JSONObject data) throws JSONException {
		return parsePosition(data, "CenterPointX", "CenterPointY", "CenterPointLat", "CenterPointLong");
	}
	
	/**
	 * Each pair is read in order, so if the second value fails the first keeps its parsed value
	 * and the second becomes 0.
	 */
	public static Position parsePosition(JSONObject data, String centerPointXParam, String centerPointYParam, String centerPointLatitudeParam, String centerPointLongitudeParam) throws JSONException {
		Integer centerPointX = null;
		Integer centerPointY = null;
		Float centerPointLat = null;
		Float centerPointLong = null;
		
		try {
			centerPointX = data.getInt(centerPointXParam);
			centerPointY = data.getInt(centerPointYParam);
		} catch (JSONException e) {
			// Do nothing.
		}
		try {
			centerPointLat = (float) data.getDouble(centerPointLatitudeParam);
			centerPointLong = (float) data.getDouble(centerPointLongitudeParam);
		} catch (Exception e) {
			// Fall back to coordinates stored as strings.
			try {
				String lat = data.getString(centerPointLatitudeParam);
				String lon = data.getString(centerPointLongitudeParam);
				if (lat != null && lon != null) {
					centerPointLat = Float.parseFloat(lat);
					centerPointLong = Float.parseFloat(lon);
				}
				
			} catch (Exception ignore) {
				// do nothing
			}
			
		}
		
		
		// Unparsed values become 0, so a real 0 coordinate looks the same as a missing one.
		Position newPosition = new Position();
		newPosition.setX(centerPointX == null ? 0 : centerPointX);
		newPosition.setY(centerPointY == null ? 0 : centerPointY);
		newPosition.setLatitude(centerPointLat == null ? 0 : centerPointLat);
		newPosition.setLongitude(centerPointLong == null ? 0 : centerPointLong);
		return newPosition;
	}
	
	/**
	 * Resolves free text through the geocoding service and accepts only results whose country is
	 * US and whose state short name is in usStateAbbreviations. Returns null for a null query, a
	 * network failure or no match. A null result is not cached, so the next call queries again.
	 */
	public static Position getPositionForLocation(String locationQuery, List<String> usStateAbbreviations) throws JSONException {
		Position result = null;
		if (cachedPositions == null) {
			// Initialize a new hash map for sanity.
			cachedPositions = new HashMap<String, Position>();
		} else if (cachedPositions.containsKey(locationQuery)) {
			// This location was already cached -- return it.
			return cachedPositions.get(locationQuery);
		}
		
		
		// Query Google geocoding API to resolve the address.
		if (locationQuery != null) {
			try {
				// getJSON returns null on any failure, and the null check below turns that into a
				// null result.
				JSONObject json = (JSONObject) NetworkUtil.getJSON(String.format(Locale.US, "http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false&region=us", URLEncoder.encode(locationQuery, "UTF-8")));
				
				if (json != null && json.has("status") && !json.isNull("status") && json.getString("status").equals("OK")) {
					JSONArray results = json.getJSONArray("results");
					
					// When several results qualify, the last one wins.
					for (int i = 0; i < results.length(); i++) {
						
						JSONObject object = results.getJSONObject(i);
						
						boolean locationInUS = false;
						boolean locationInUsMapState = false;
						
						// The Google API returns a nested object of nested objects deterimining what City/State/Country this location object is part of.
						// Go through and determine if this is the US and the correct state.
						JSONArray address_components = object.getJSONArray("address_components");
						for (int j = 0; j < address_components.length(); j++) {
							JSONObject address_component = address_components.getJSONObject(j);
							boolean isCountryComponent = false;
							boolean isStateComponent = false;
							
							// If both the U.S. and state flag is set to true, there is no point in continuing through more of this address information.
							if (locationInUS && locationInUsMapState) {
								break;
							}
							JSONArray types = address_component.getJSONArray("types");
							// Retrieve country and state info from this object.
							for (int k = 0; k < types.length(); k++) {
								String addressComponentType = types.getString(k);
								if (addressComponentType.equals("country")) {
									isCountryComponent = true;
								} else if (addressComponentType.equals("administrative_area_level_1")) {
									isStateComponent = true;
								}
							}
							// If this is a country component, only accept [US]
							if (isCountryComponent && address_component.getString("short_name").equals("US")) {
								locationInUS = true;
							} else if (isStateComponent) {
								for (String stateName : usStateAbbreviations) {
									if (address_component.getString("short_name").equals(stateName)) {
										locationInUsMapState = true;
										break;
									}
								}
							}
						}
						
						// If this is in the US and in an area that should be mapped, set the centrepoint.
						if (locationInUS && locationInUsMapState) {
							JSONObject geometry = object.getJSONObject("geometry");
							JSONObject location = geometry.getJSONObject("location");
							double latitude = location.getDouble("lat");
							double longitude = location.getDouble("lng");
							result = new Position(latitude, longitude);
						}
					}
					
					if (result != null) {
						cachedPositions.put(locationQuery, result);
					}
				}
			} catch (UnsupportedEncodingException e) {
				// Only the encoding failure is handled here. JSON errors while reading results
				// propagate as the declared JSONException.
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
