/*
 * Static helpers that queue Volley GET requests for beacon lists and exhibit data. The two
 * retrieveAndCache methods fetch a JSON array from a given URL, pass each element to
 * CachedBeacon.cacheBeacon, and then report true to the caller's success listener. Network errors
 * go straight to the caller's error listener. retrievePPDetail and retrieveSubCollection build
 * exhibit URLs from AppConfig and deliver a parsed ExhibitItem or ExhibitItemCollection to a typed
 * listener. Requests run only when the given RequestQueue processes them, so every callback
 * arrives asynchronously.
 */
package com.caldara.tapwrench;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.cached.CachedBeacon;
import com.caldara.tapwrench.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconsService {
	private static void retrieveRegionBeacons(RequestQueue queue, String url, Response.Listener success, Response.ErrorListener error) {
		
		Log.d(BeaconsService.class.toString(), url);
		
		// The raw body arrives as a String, which the caching listeners parse themselves.
		StringRequest request = new StringRequest(Request.Method.GET, url, success, error);
		
		queue.add(request);
	}
	
	private static void retrieveMonitorBeacons(RequestQueue queue, String url, Response.Listener success, Response.ErrorListener error) {
		
		Log.d(BeaconsService.class.toString(), url);
		
		StringRequest request = new StringRequest(Request.Method.GET, url, success, error);
		
		queue.add(request);
	}	
	
	public static void retrieveAndCacheAllRegionBeacons(RequestQueue queue, String url, final Response.Listener success, final Response.ErrorListener error) {
		
		retrieveRegionBeacons(queue, url, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				try {
					// Parse failures are only logged. If the body is not a JSON array, nothing is
					// cached; a bad element is skipped while later ones are still cached. In every
					// case success is then called.
					JSONArray beaconsArray = new JSONArray((String) response);
					for(int beaconIndex = 0; beaconIndex < beaconsArray.length(); beaconIndex++) {
						try {
							JSONObject beaconJSON = beaconsArray.getJSONObject(beaconIndex);
							CachedBeacon.cacheBeacon(beaconJSON);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				
				// The success listener receives the Boolean true rather than the beacon data.
				success.onResponse(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				error.onErrorResponse(err);
			}
		});
	}
	
	public static void retrieveAndCacheAllMonitorBeacons(RequestQueue queue, String url, final Response.Listener success, final Response.ErrorListener error) {
		
		retrieveMonitorBeacons(queue, url, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				try {
					// Same parsing and caching as the region variant; only the URL passed in
					// differs.
					JSONArray beaconsArray = new JSONArray((String) response);
					for (int beaconIndex = 0; beaconIndex < beaconsArray.length(); beaconIndex++) {
						try {
							JSONObject beaconJSON = beaconsArray.getJSONObject(beaconIndex);
							CachedBeacon.cacheBeacon(beaconJSON);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				success.onResponse(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				error.onErrorResponse(err);
			}
		});
	}
	
	public static void retrievePPDetail(final long PPID, final long subCollectionID, final long PPDetailID, RequestQueue queue, final BeaconsServicePPDetailListener listener) {
		
		String siteURL = AppConfig.getSiteURL();
		String APIBase = AppConfig.getAPIBase();
		String APIKey = AppConfig.getAPIKey();
		
		// With PPID 3, subCollectionID 7 and PPDetailID 12, the path after the API base is
		// /exhibits/3/collections/7/items/12.json, followed by the api_key query.
		String url = siteURL + APIBase + "/exhibits/" + PPID + "/collections/" + subCollectionID + "/items/" + PPDetailID + ".json?api_key=" + APIKey;
		
		Log.d(BeaconsService.class.toString(), url);
		
		StringRequest request = new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// If the body is not a JSON object, or ExhibitItem's constructor
							// throws JSONException, the error is only logged and neither listener
							// method is called.
							JSONObject object = new JSONObject(response);
							ExhibitItem exhibitItem = new ExhibitItem(object);
							
							listener.onSuccess(exhibitItem);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(error);
					}	
				});
		queue.add(request);
		
	}
	
	public static void retrieveSubCollection(final long PPID, final long subCollectionID, RequestQueue queue, final BeaconsServiceSubCollectionListener listener) {
		
		String siteURL = AppConfig.getSiteURL();
		String APIBase = AppConfig.getAPIBase();
		String APIKey = AppConfig.getAPIKey();
		
		// With PPID 3 and subCollectionID 7, the path after the API base is
		// /exhibits/3/collections/7.json.
		String url = siteURL + APIBase + "/exhibits/" + PPID + "/collections/" + subCollectionID + ".json?api_key=" + APIKey;
		
		Log.d(BeaconsService.class.toString(), url);
		
		StringRequest request = new StringRequest(Request.Method.GET, url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// As in retrievePPDetail, a JSONException is logged and the listener
							// gets no callback.
							JSONObject object = new JSONObject(response);
							ExhibitItemCollection collection = new ExhibitItemCollection(object);
							
							listener.onSuccess(collection);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(error);
					}	
				});
		queue.add(request);
		
	}
	
	/**
	 * Receives the result of retrievePPDetail; onError carries the Volley failure.
	 */
	public interface BeaconsServicePPDetailListener {
		public void onSuccess(ExhibitItem exhibitItem);
		public void onError(VolleyError error);
	}
	
	/**
	 * Receives the result of retrieveSubCollection; onError carries the Volley failure.
	 */
	public interface BeaconsServiceSubCollectionListener {
		public void onSuccess(ExhibitItemCollection exhibitItemCollection);
		public void onError(VolleyError error);
	}
}
