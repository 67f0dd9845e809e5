/*
 * Fetches JSON and images over HTTP and turns failures into a logged null or false rather than an
 * exception. getJSON sends a GET through HttpURLConnection, and postJSON sends a POST through
 * Apache HttpClient. Each reads the whole body as UTF-8 text, logs at most its first 100
 * characters, and passes it to createResponse, which picks JSONArray or JSONObject. getImage wraps
 * a response stream in a BitmapDrawable. getJSON and getImage allow caching, so they can be
 * answered from the disk cache that enableHttpCaching installs.
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();
	/**
	 * @param src
	 *		valid URL
	 * @return either a JSONObject or a JSONArray, or null if the request or parsing failed
	 */
	public static Object getJSON(String src) {
		URL url = null;
		HttpURLConnection urlConnection = null;
		InputStreamReader in = null;
		BufferedReader reader = null;
		Object ret = null;
		try {
			url = new URL(src);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setUseCaches(true);
			urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Both limits are 30000 ms, that is 30 seconds to connect and 30 seconds between
			// reads.
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			
			in = new InputStreamReader(
	             urlConnection.getInputStream(),"UTF-8");
			reader = new BufferedReader(in);
			StringBuilder response = new StringBuilder();
			int data;
			// Reads one UTF-16 unit at a time until -1; the BufferedReader keeps this from going
			// to the stream for every character.
			while ((data = reader.read()) != -1) {
				
				response.append((char) data);
			}
			boolean truncated = false;
			// Only the log is shortened: a 250-character body logs its first 100 characters plus
			// "...", while the full text is still parsed.
			if (response.length()>100) {
				truncated = true;
			}
			Log.d(TAG, "Received response from '"+url+"': "+(truncated?response.substring(0, 100)+"...":response.toString()));
			// A JSONException, or a blank body that createResponse cannot index, is caught below,
			// so the method returns null.
			ret = createResponse(response.toString());
		} catch (Exception ex) {
			Log.e(TAG, "An exception occurred while attempting to connect to '"+src+"': "+ex.getMessage());
		} finally {
			// Runs on success and on failure; the readers are closed separately because they may
			// be null if the connection never opened.
			if (urlConnection!=null) {
				urlConnection.disconnect();
			}
			if(reader != null) {
				try { reader.close(); } catch (IOException ignore) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException ignore) { }
			}
		}
		return ret;
	}
	public static Object postJSON(String json, String src) {
		
		HttpResponse response = null;
		InputStreamReader in = null;
		BufferedReader reader = null;
		Object ret = null;
		try {
			HttpPost httpPost = new HttpPost(src);
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8"); 
			httpPost.setEntity(new ByteArrayEntity(
					json.getBytes("UTF-8")));
			
			HttpClient httpClient = new DefaultHttpClient();
			response = httpClient.execute(httpPost);
			// With no entity there is nothing to read, so only the status code is logged; both
			// readers are still null when the finally block runs.
			if (response.getEntity() == null) {
				Log.d(TAG, "Posted '"+(json.length()>100?json.substring(0, 100)+"...":json)+"' to '"+src+"'; no response received, status code: "+response.getStatusLine().getStatusCode());
				return null;
			}
			
			in = new InputStreamReader(
		            response.getEntity().getContent(), "UTF-8");
			reader = new BufferedReader(in);
			StringBuilder responseBuilder = new StringBuilder();
			int data;
			while ((data = reader.read()) != -1) {
				
				responseBuilder.append((char) data);
			}
			boolean truncated = false;
			if (responseBuilder.length()>100) {
				truncated = true;
			}
			Log.d(TAG, "Posted '"+(json.length()>100?json.substring(0, 100)+"...":json)+"' to '"+src+"'; received response: "+(truncated?responseBuilder.substring(0, 100)+"...":responseBuilder.toString()));
			ret = createResponse(responseBuilder.toString());
			// Returning here still runs the finally block, which closes both readers.
			return ret;
		} catch (Exception ex) {
			Log.e(TAG, "An exception occurred while attempting to postJSON to '"+src+"' with data '"+(json.length()>100?json.substring(0, 100)+"...":json)+"': "+ex.getMessage());
		} finally {
			if(reader != null) {
				try { reader.close(); } catch (IOException ignore) { }
			}
			if (in != null) {
				try { in.close(); } catch (IOException ignore) { }
			}
		}
		return null;
	}
	
	private static Object createResponse(String json) throws JSONException {
		
		// Leading whitespace is ignored, so "  [1,2]" gives a JSONArray. Anything else goes to
		// JSONObject, which throws if it is not an object. An empty or all-blank string throws
		// StringIndexOutOfBoundsException at charAt(0).
		if (json.trim().charAt(0) == '[') {
			return new JSONArray(json);
		} else {
			return new JSONObject(json);
		}
	}
	
	public static Drawable getImage(String src, Context context) {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream img = null;
		Drawable ret = null;
		try {
			url = new URL(src);

			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(true);
            img = conn.getInputStream(); 
            // The BitmapDrawable is built from the stream before the finally block disconnects and
            // closes it.
            ret = new BitmapDrawable(context.getResources(), img);
		} catch (Exception e) {
			Log.d(TAG, "Unable to fetch image ("+src+"): "+e.getMessage());
		} finally {
			 if (conn != null) {
				 conn.disconnect();
			 }
			 // If the connection failed, img is still null; the NullPointerException from close is
			 // swallowed here.
			 try {
				 img.close();
			 } catch (Exception ignore) {}
		}
		return ret;
	}
	
	public static void enableHttpCaching(Context context) {
	    // cache folder inside the app's cache directory
	    File httpCacheDir = new File(context.getCacheDir(), "http");
	    // 10 MiB
	    long httpCacheSize = 10 * 1024 * 1024;
	    try {
	        // If installing fails, the failure is only logged and requests go on without a disk
	        // cache.
	        HttpResponseCache.install(httpCacheDir, httpCacheSize);
	    } catch (Exception e) { 
	            Log.d(e.toString(), "Failed to set up com.integralblue.httpresponsecache.HttpResponseCache");
	    }
	}
	
	/**
	 * True whenever the lookup of the reachability host returns without throwing. Any resolution failure gives
	 * false.
	 */
	public static boolean isInternetAvailable() {
	    boolean available = false;
	    try {

	        // For a host name, getByName can block on a DNS query. A literal IP address is only
	        // parsed, so it yields true without any network traffic.
	        InetAddress ipAddr = InetAddress.getByName(AppConfig.getReachabilityHost());

	        if(!ipAddr.equals(""))
	        {
	           available = true;
	        }   

	    } catch (Exception e)
	    {
	        available = false;
	    }       

	    return available;
	} 
}
