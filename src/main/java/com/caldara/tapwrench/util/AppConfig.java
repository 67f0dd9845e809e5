/*
 * Holds the app's settings as one static map read from a property list and answers typed lookups
 * from it. load or trackView must run first: loadConfig fills configuration, preferring a
 * downloaded config.plist in app storage over the bundled asset, and many getters throw
 * NullPointerException while it is null. Module lookups walk the top-level modules from
 * ModuleConfig.loadModules and then the non-header items of a freshly built DeckNavigationConfig,
 * so top-level entries come first. downloadOnlineConfigLeg fetches a newer plist into app storage
 * on a background thread for a later load to read.
 */
package com.caldara.tapwrench.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.models.DeckNavigationItem;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.plist.NSArray;
import net.sf.plist.NSDictionary;
import net.sf.plist.NSObject;
import net.sf.plist.io.domxml.DOMXMLParser;

public class AppConfig extends Activity
{
	public enum TrackerName 
	{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}
	
	public HashMap mTrackers = new HashMap();

	private static final String CONFIGURATION_PROPERTY_LIST = "Config.plist";
	/**
	 * Shared by every static getter. It is null until loadConfig runs and is not rebuilt here
	 * afterwards. Its values come from translateConfigurationProperty, so nested dictionaries are
	 * maps and arrays are lists.
	 */
	public static Map<String, Object> configuration;
	
	/**
	 * Collects every config whose kind equals the given type: top-level modules first, then
	 * non-header deck navigation items. getFirstModuleConfigFor therefore sees top-level matches
	 * before deck ones. An unknown type yields an empty list.
	 */
	public static ArrayList<ModuleConfig> getAllModuleConfigFor(String moduleConfigType)
	{
		if (configuration == null)
			throw new NullPointerException();
		ArrayList<ModuleConfig> matches = new ArrayList<ModuleConfig>();
		for (ModuleConfig config : ModuleConfig.loadModules(configuration))
		{
			if (config.kind.equals(moduleConfigType))
				matches.add(config);
		}
		for (DeckNavigationItem item : AppConfig.getDeckNavigationConfig().getItems())
		{
			if (!item.isHeader)
				if (item.config.kind.equals(moduleConfigType))
					matches.add(item.config);
		}
		return matches;
	}
	
	/**
	 * Top-level modules are kept only when both kind and pagePartID match the arguments.
	 */
	public static ArrayList<ModuleConfig> getAllModuleConfigMatching(String moduleConfigType, Integer ID)
	{
		if (configuration == null)
			throw new NullPointerException();
		ArrayList<ModuleConfig> matches = new ArrayList<ModuleConfig>();
		for (ModuleConfig config : ModuleConfig.loadModules(configuration))
		{
			if (config.kind.equals(moduleConfigType))
			{
				if (config.pagePartID.equals(ID))
				{
					matches.add(config);
				}
			}
		}
		List<DeckNavigationItem> deckNavs = AppConfig.getDeckNavigationConfig().getItems();
		for (DeckNavigationItem item : deckNavs)
		{
			if (!item.isHeader)
				if (item.config.kind.equals(moduleConfigType) || item.config.pagePartID.equals(ID))
					matches.add(item.config);
		}
		return matches;
	}
	
    @SuppressWarnings("unchecked")
	public static Map<String, String> getAirshipConfig()
    {
    	return configuration == null ? null : (Map<String, String>) configuration.get("AirshipConfig");
    }
    
    public static String getAirshipDevelopmentAppKey()
    {
    	// Each Airship getter returns an empty string when nothing is loaded or AirshipConfig is
    	// absent, but returns null when the section exists without that key.
    	Map<String, String> config = AppConfig.getAirshipConfig();
    	return config == null ? "" : config.get("DEVELOPMENT_APP_KEY");
    }
    
    public static String getAirshipDevelopmentAppSecret()
    {
    	Map<String, String> config = AppConfig.getAirshipConfig();
    	return config == null ? "" : config.get("DEVELOPMENT_APP_SECRET");
    }

    public static String getAirshipProductionAppKey()
    {
    	Map<String, String> config = AppConfig.getAirshipConfig();
    	return config == null ? "" : config.get("PRODUCTION_APP_KEY");
    }
    
    public static String getAirshipProductionAppSecret()
    {
    	Map<String, String> config = AppConfig.getAirshipConfig();
    	return config == null ? "" : config.get("PRODUCTION_APP_SECRET");
    }
    
    public static String getAirshipGCMSender()
    {
    	Map<String, String> config = AppConfig.getAirshipConfig();
    	return config == null ? "" : config.get("GCM_SENDER");
    }

    public static String getAPIBase()
	{
		if (configuration == null)
			throw new NullPointerException();
		// The API section is cast to a map and read directly, so a missing API section throws
		// NullPointerException instead of returning null. The same holds for the three API getters
		// below.
		return (String)((Map<String, Object>) configuration.get("API")).get("Base");
	}
    
    public static String getAPIBaseSecondary()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (String)((Map<String, Object>) configuration.get("API")).get("BaseSecondary");
	}

    public static String getAPIKey()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (String)((Map<String, Object>) configuration.get("API")).get("Key");
	}
    
    public static String getAPIv3()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (String)((Map<String, Object>) configuration.get("API")).get("V3");
	}

    public static Long getAppID()
    {
    	if (configuration == null)
    		throw new NullPointerException();
    	// Cast to Long, as are ControllerType and the site ID; a missing key returns null.
    	return (Long) configuration.get("ID");
    }

    /**
     * The host that serves the online config; an absent ConfigURL means the CMS's API host.
     */
    public static String getConfigURL()
    {
    	if (configuration == null)
    		throw new NullPointerException();
    	String value = (String) configuration.get("ConfigURL");
    	return value == null ? "https://api.cms.example" : value;
    }
    
    /**
     * The host looked up to tell whether the device is online; an absent ReachabilityHost means google.com.
     */
    public static String getReachabilityHost()
    {
    	// Unlike most getters here, this one tolerates an unloaded configuration and falls back to
    	// the default.
    	String value = configuration == null ? null : (String) configuration.get("ReachabilityHost");
    	return value == null ? "google.com" : value;
    }

    public static int getBarColor()
    {
    	int color = Color.BLACK;
    	if (configuration == null)
    		return color;
    	// BarColor is stored without the '#', so "1A2B3C" becomes "#1A2B3C". A missing key formats
    	// as "#null", which parseColor rejects, so the result stays black.
    	String colorHexadecimal = String.format("#%s", (String) configuration.get("BarColor"));

    	try 
    	{
    		color = Color.parseColor(colorHexadecimal);
		} 
    	catch (Exception e)
		{
			// Do nothing.
		}
    	return color;
    }
    
    public static Long getControllerType()
    {
    	if (configuration == null)
    		throw new NullPointerException();
    	return (Long) configuration.get("ControllerType");
    }
    
	public static DeckNavigationConfig getDeckNavigationConfig()
	{
		if (configuration == null)
			throw new NullPointerException();
		// A new DeckNavigationConfig is built from the map on every call, so each module lookup
		// rebuilds it.
		return new DeckNavigationConfig(configuration);
	}
	
	public static ModuleConfig getFirstModuleConfigFor(String moduleConfigType)
	{
		if (configuration == null)
			throw new NullPointerException();
		ArrayList<ModuleConfig> moduleConfigs = getAllModuleConfigFor(moduleConfigType);
		// Returns the first match in getAllModuleConfigFor order, or null when there is none.
		return (moduleConfigs.size() > 0) ? moduleConfigs.get(0) : null;
	}
	
	/**
	 * Resolves a kind and pagePartID to one config. A single match is returned as is. Among
	 * several, the first wins that is either an EXHIBITSMAP config sharing the current module's
	 * pagePartID or a config with pagePartID 0; null if none qualifies.
	 */
	public static ModuleConfig getModuleConfigFor(String moduleConfigType, Integer ID)
	{
		if (configuration == null)
			throw new NullPointerException();
		// Read up front, but consulted only when several configs match and one of them has kind
		// EXHIBITSMAP.
		ModuleConfig current = TapWrenchApplication.getInstance().getCurrentModule();
		ArrayList<ModuleConfig> moduleConfigs = getAllModuleConfigMatching(moduleConfigType, ID);
		if (moduleConfigs.size() > 0)
		{
			if (moduleConfigs.size() > 1)
			{
				for (ModuleConfig config : moduleConfigs)
				{
					if ((config.kind.equals("EXHIBITSMAP") && config.pagePartID.equals(current.pagePartID)) || config.pagePartID.equals(0))
						return config;
				}
				return null;
			}
			else return moduleConfigs.get(0);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Titles are matched case-insensitively, so "Map" finds a config titled "MAP". Returns null
	 * when no config of that type has the title.
	 */
	public static ModuleConfig getFirstModuleConfigFor(String title, String moduleConfigType)
	{
		if (configuration == null)
			throw new NullPointerException();
		ArrayList<ModuleConfig> moduleConfigs = getAllModuleConfigFor(moduleConfigType);
		if (moduleConfigs.size() > 0)
		{
			for (ModuleConfig config : moduleConfigs)
			{
				if (config.title.equalsIgnoreCase(title))
					return config;
			}
			return null;
		}
		else
			return null;
	}
	
	public static ModuleConfig getFirstModuleConfigFor(String moduleConfigType, Integer ID)
	{
		if (configuration == null)
			throw new NullPointerException();
		ArrayList<ModuleConfig> moduleConfigs = getAllModuleConfigFor(moduleConfigType);
		if (moduleConfigs.size() > 0)
		{
			for (ModuleConfig config : moduleConfigs)
			{
				if (config.getId() == ID)
					return config;
			}
			return null;
		}
		else
			return null;
	}
	
	/**
	 * Top-level modules are searched before deck navigation items, so a top-level module flagged
	 * initial wins. Returns null when nothing is flagged.
	 */
	public static ModuleConfig getInitialModuleConfig()
	{
		if (configuration == null)
			throw new NullPointerException();
		for (ModuleConfig config : ModuleConfig.loadModules(configuration))
		{
			if (config.isInitial)
				return config;
		}
		for (DeckNavigationItem item : AppConfig.getDeckNavigationConfig().getItems())
		{
			if (!item.isHeader)
				if (item.config.isInitial)
					return item.config;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Position getMapCenterPoint()
	{
		if (configuration == null)
			throw new NullPointerException();
		Map<String, Object> mapConfig = (Map<String, Object>) configuration.get("Map");
		// Both values are cast to Double, so the plist must hold them as real numbers. A missing
		// Map section throws NullPointerException.
		Double latitude = (Double) mapConfig.get("Latitude");
		Double longitude = (Double) mapConfig.get("Longitude");
		return new Position(latitude, longitude);
	}

	public static GeographicMapLocation getMapConfig()
	{
		if (configuration == null)
			throw new NullPointerException();
		@SuppressWarnings("unchecked")
		Map<String, Object> mapConfig = (Map<String, Object>) configuration.get("Map");
		
		return new GeographicMapLocation(mapConfig);
	}
	
	public static String getMapKey()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (String) configuration.get("MapKey");
	}
	
	public static String getMapKey(Context context)
	{
		if (configuration == null)
			throw new NullPointerException();
		// Debuggable builds read MapKeyDebug and release builds read MapKey, so each build type
		// can carry its own key.
		String keyFromMode = isDebuggable(context) ? "MapKeyDebug" : "MapKey";
		return (String) configuration.get(keyFromMode);
	}
	
	/**
	 * Matches on pagePartID alone, whatever the kind, searching top-level modules first.
	 */
	public static ModuleConfig getModuleConfigForID(Integer pagePartID)
	{
		if (configuration == null)
			throw new NullPointerException();
		for (ModuleConfig config : ModuleConfig.loadModules(configuration))
		{
			if (config.pagePartID.equals(pagePartID))
				return config;
		}
		for (DeckNavigationItem item : AppConfig.getDeckNavigationConfig().getItems())
		{
			if (!item.isHeader)
				if (item.config.pagePartID.equals(pagePartID))
					return item.config;
		}
		return null;
	}
	
	/**
	 * Like getModuleConfigForID, but restricted to one kind and following getAllModuleConfigFor's
	 * order.
	 */
	public static ModuleConfig getModuleConfigForTypeWithID(String moduleConfigType, Integer pagePartID)
	{
		if (configuration == null)
			throw new NullPointerException();
		for (ModuleConfig config : getAllModuleConfigFor(moduleConfigType))
		{
			if (config.pagePartID.equals(pagePartID))
				return config;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static Long getSiteID()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (Long)((Map<String, Object>) configuration.get("Site")).get("ID");
	}
	
	public static String getSiteName()
	{
		if (configuration == null)
			throw new NullPointerException();
		return (String) configuration.get("Name");
	}

	@SuppressWarnings("unchecked")
	public static String getSiteURL()
	{
		if (configuration == null)
			throw new NullPointerException();
		// Site is a nested map that holds both URL and ID.
		return (String)((Map<String, Object>) configuration.get("Site")).get("URL");
	}
	
    public static String getVersionWithBuild(Context context)
    {
    	PackageInfo packageInfo = null;
    	try
    	{
    		packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    	} catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	String versionWithBuild = "";
    	if (packageInfo != null)
    	{
    		// For example, versionName "2.1" and versionCode 14 give "2.1/14". An empty result
    		// means the package lookup failed.
    		versionWithBuild = String.format(Locale.US, "%s/%d",
    				packageInfo.versionName,
    				packageInfo.versionCode);
    	}
    	return versionWithBuild;
    }

	public static boolean isDebuggable(Context context)
	{
		ApplicationInfo appInfo = context.getApplicationInfo();
		// A non-zero result means the FLAG_DEBUGGABLE bit is set in the application flags.
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static Boolean loginIsRequired()
	{
		if (configuration == null)
			throw new NullPointerException();
		Boolean value = (Boolean) configuration.get("LoginRequired");
		// An absent key means login is not required; geofencing and push notifications below
		// default to false the same way.
		return value == null ? false : value;
	}
	
	public static Map<String, Object> load(Context context)
	{
		return loadConfig(context, CONFIGURATION_PROPERTY_LIST);
	}
	
	/**
	 * configFileName names only the bundled asset. A downloaded config.plist in app storage is
	 * still preferred, and an already cached configuration ignores the name entirely.
	 */
	public static Map<String, Object> load(Context context, String configFileName)
	{
		return loadConfig(context, configFileName);
	}
	
	
	
	
	private static Map<String, Object> loadConfig(Context context, String configFileName)
	{		
		// After any earlier call the cached map is returned. Later file changes, including a fresh
		// download, are therefore not seen until configuration is null again.
		if (configuration != null)
		{
			return configuration;
		}
		else
		{
			// Set before parsing, so a failed read still leaves an empty, non-null map cached.
			// Getters then pass their null checks but find no keys.
			configuration = new HashMap<String, Object>();
			DOMXMLParser parser = null;
			// A downloaded copy in app storage takes precedence over the bundled asset.
			File configFile = new File(context.getFilesDir(), "config.plist"); 
			 
			//check if config exists
			if(!configFile.exists())
			{
				try 
				{
					Log.d("TAG", "Loc1: " + context.getAssets().open(configFileName));
					parser = new DOMXMLParser(context.getAssets().open(configFileName));
				} 
				catch (Exception e)
				{
					Log.d("DOMXMLParser", e.getMessage());
				}
		
				// If the asset is missing or unreadable, the cached empty map is returned.
				if (parser == null) 
					return configuration;
		
				NSDictionary properties = null;
				
				try
				{
					properties = (NSDictionary) parser.parse();
				}
				catch (Exception e)
				{
					Log.d("PLIST", e.getMessage());
				}
				
				if (properties == null)
					return configuration;
		
				configuration = translateDictionaryConfigurationProperty(properties);
			}
			else
			{
				String cPath = context.getFilesDir() + "/config.plist";
				
				try 
				{
		    		InputStream input = new FileInputStream(cPath);
		    		Log.d("TAG", "Loc2: " + input);
					parser = new DOMXMLParser(input);
				} 
				catch (Exception e)
				{
					Log.d("DOMXMLParser", e.getMessage());
				}
		
				NSDictionary properties = null;
	
				try
				{
					properties = (NSDictionary) parser.parse();
				}
				catch (Exception e)
				{
					Log.d("PLIST", e.getMessage());
				}
				
				if (properties == null)
					return configuration;
	
				configuration = translateDictionaryConfigurationProperty(properties);
			}
			
			return configuration;
			
		}
	}	
	
	
	
	
	//checks for updated config plist from online
    public static void downloadOnlineConfigLeg(final Context context)
    {
         // The download runs off the calling thread and reports nothing back; every failure is
         // printed and swallowed. It needs configuration loaded, because otherwise getSiteURL
         // throws inside the try and nothing is fetched.
         final Thread thread = new Thread(new Runnable()
         {
            @Override
            public void run()
            {
	            try 
	            {
	        		Log.d("TAG", "siteURL:" + getSiteURL());
	        		Log.d("TAG", "siteID:" + getSiteID());
	        		URL url = new URL(getSiteURL() + "/assets/" + getSiteID() + "/config.plist");
	        		URLConnection ucon = url.openConnection();
	        		// Connecting may take up to 10 seconds and each read up to 5 seconds before an
	        		// exception ends the attempt.
	        		ucon.setReadTimeout(5000);
	        		ucon.setConnectTimeout(10000);
	
	        		InputStream is = ucon.getInputStream();
	        		BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);
	        		// Moved over config.plist only once complete, so a dropped download keeps the
	        		// config already there.
	        		File file = new File(context.getFilesDir(), "config.plist.part"); 
	        		 
	        		if(file.exists())
	        			file.delete();
	        		
	        		file.createNewFile();
	        		FileOutputStream outStream = new FileOutputStream(file);
	        		byte[] buff = new byte[5 * 1024];
	                
	        		int len;
	        		// Copies in 5 KiB chunks until read returns -1 at the end of the stream.
	        		while ((len = inStream.read(buff)) != -1)
	        		{
	        			outStream.write(buff,0,len);
	        		}
	        	
	        		outStream.flush();
	        		outStream.close();
	        		inStream.close();
	        		file.renameTo(new File(context.getFilesDir(), "config.plist"));
	
	        		Log.d("TAAAAG", "~~~~ Done!");
	
	            } 
	            catch (Exception e) 
	            {
	            	e.printStackTrace();
	            }
           }
         });
         thread.start();
    }

    
    public static Boolean usesBeacons()
	{
		if(configuration.get("UsesBeacons") != null)
			return (Boolean) configuration.get("UsesBeacons");
		
		else
			return false;
	}

    
	public static Boolean geofencingIsEnabled()
	{
		if (configuration == null)
			throw new NullPointerException();
		Boolean value = (Boolean) configuration.get("RegionMonitoringEnabled");
		return value == null ? false : value;
	}
	
	public static Boolean pushNotificationsAreEnabled()
	{
		if (configuration == null)
			throw new NullPointerException();
		Boolean value = (Boolean) configuration.get("PushNotificationsEnabled");
		return value == null ? false : value;
	}
	
	public static void trackActivity(Context context)
	{  
		// Sends a view hit with no screen name.
		trackView(context, null);
	}
	
	public static void trackView(Context context, String viewName)
	{  
		// Loads the config first, so tracking works even before any other code has called load.
		load(context);
		String uaKey = (String) configuration.get("TrackingID");
		// Without a TrackingID no hit is sent; otherwise a new tracker is created on every call.
		if (uaKey != null)
		{
			GoogleAnalytics gaInstance = GoogleAnalytics.getInstance(context);
			Tracker t = gaInstance.newTracker(uaKey);
			t.setScreenName(viewName);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	
	//Translates a property list array into a plain list.
	private static List<Object> translateArrayConfigurationProperty(NSArray data)
	{
		// Each element is translated recursively, so nested arrays and dictionaries keep their
		// shape.
		List<Object> list = new ArrayList<Object>();
		for (NSObject property : data.getValue()) 
		{
			list.add(translateConfigurationProperty(property));
		}
		return list;
	}

	private static Object translateConfigurationProperty(NSObject data)
	{
		// A dictionary node becomes a map and an array node becomes a list, both recursively. Any
		// other node yields its getValue(), which the getters then cast to String, Long, Double or
		// Boolean.
		if (data.getClass().isAssignableFrom(NSDictionary.class))
		{
			return translateDictionaryConfigurationProperty((NSDictionary) data);
		}
		else if (data.getClass().isAssignableFrom(NSArray.class))
		{
			return translateArrayConfigurationProperty((NSArray) data);
		}
		else
		{
			return data.getValue();
		}
	}

	private static Map<String, Object> translateDictionaryConfigurationProperty(NSDictionary data)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// Keys are kept as the plist's keys, and values are translated recursively.
		for (Map.Entry<String, NSObject> entry : data.entrySet())
		{
			map.put(entry.getKey(), translateConfigurationProperty(entry.getValue()));
		}
		return map;
	}
	
}
