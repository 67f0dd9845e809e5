/*
 * Fetches a photo gallery from the site API, turns its entries into Advertisement objects and
 * shows a random one. loadAdvertising stores the banner handler and starts FetchDataTask. The
 * task's result reaches handleResponse, which fills advertisingData and then picks an ad.
 */
package com.caldara.tapwrench.util;

import android.content.Context;

import com.caldara.tapwrench.BannerAdvertisementHandler;
import com.caldara.tapwrench.FetchDataHandler;
import com.caldara.tapwrench.FetchDataTask;
import com.caldara.tapwrench.models.Advertisement;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisingDataHandler implements FetchDataHandler
{
	public ArrayList<Advertisement> advertisingData;
	private Context context;
	private BannerAdvertisementHandler advertisingHandler;
	private FetchDataTask task;
	private int managerID;
	
	public AdvertisingDataHandler(Context context, int managerID)
	{
		this.context = context;
		this.managerID = managerID;
		advertisingData = new ArrayList<Advertisement>();
	}
	
	public void loadAdvertising(BannerAdvertisementHandler adHandler)
	{
		AppConfig.load(context);
		String url = String.format(Locale.US, "%s/swx/api/v1/photo_galleries/%d.json?api_key=%s", AppConfig.getSiteURL(), managerID, AppConfig.getAPIKey());
		
		advertisingHandler = adHandler;
		task = new FetchDataTask(this);
		
		task.execute(url);
	}
	
	/**
	 * Needs loadAdvertising to have set the handler first. Does nothing on an empty list; with
	 * four ads, nextInt(4) picks an index from 0 to 3.
	 */
	public void retrieveRandomAdvertisement()
	{
		if (advertisingData.size() > 0)
		{
			Random rand = new Random();
			int randomNum = rand.nextInt(advertisingData.size());
			advertisingHandler.showAdvertisement(advertisingData.get(randomNum));
		}
	}
	
	@Override
	public void handleResponse(Object response)
	{
		JSONArray data = (JSONArray) response;
		if (data != null)
		{
			try 
			{
				// Only the first element's photos array is read; if either is missing, the outer
				// catch skips showing an ad.
				data = (JSONArray) ((JSONObject) data.get(0)).get("photos");
				for (int i = 0; i < data.length(); i++) 
				{
					try 
					{
						JSONObject adInfo = data.getJSONObject(i);
						// A malformed entry is skipped on its own. Entries append to those from
						// earlier loads because the list is never cleared here.
						advertisingData.add(new Advertisement(adInfo));
					} 
					catch (JSONException e) 
					{
						// ignore
					}
				}
			
				retrieveRandomAdvertisement();
			}
			catch (JSONException e) 
			{
			}
		}
	}

}
