/*
 * Queues a Volley GET for a news feed's URL; the raw body string goes to responseListener,
 * failures go to errorListener, and nothing is returned.
 */
package com.caldara.tapwrench;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.caldara.tapwrench.models.NewsFeedFromRSS;

public class RSSFeedService 
{
	static public void retrieveNewsArticle(NewsFeedFromRSS newsFeed, 
			RequestQueue requestQueue, 
			Response.Listener responseListener,
			Response.ErrorListener errorListener ) 
	{
		String requestString = newsFeed.getFeedURL();	
		StringRequest stringRequest = new StringRequest(Request.Method.GET, requestString, responseListener, errorListener);
		requestQueue.add(stringRequest);
	}
	
}
