/*
 * Queues a Volley GET for a podcast feed's URL; the response body arrives as a string at
 * responseListener and errors arrive at errorListener.
 */
package com.caldara.tapwrench;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.caldara.tapwrench.models.RSSPodcastFeed;

public class RSSPodcastFeedService 
{
	static public void retrievePodcasts(RSSPodcastFeed podcastFeed, 
			RequestQueue requestQueue, 
			Response.Listener responseListener,
			Response.ErrorListener errorListener ) 
	{
		String requestString = podcastFeed.getFeedURL();	
		StringRequest stringRequest = new StringRequest(Request.Method.GET, requestString, responseListener, errorListener);
		requestQueue.add(stringRequest);
	}
}
