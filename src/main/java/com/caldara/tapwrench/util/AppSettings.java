/*
 * Keeps favorite store IDs in the app's private SharedPreferences. It reads them in the
 * constructor and writes them back in save, which then rereads them.
 */
package com.caldara.tapwrench.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AppSettings
{
	public ArrayList<Integer> favoriteStoreIDs;

	private enum SettingType
	{
		FAVORITE_STORES
	}

	private SharedPreferences settings;
	private Context context;

	public AppSettings(Context context)
	{
		this.context = context;
		this.settings = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		loadFromSettings();
	}

	private void loadFromSettings()
	{
		favoriteStoreIDs = new ArrayList<Integer>();
		// Stored as one comma-joined string, so "3,17" gives [3, 17]. An absent value splits to
		// one empty token, which fails to parse and is dropped, leaving an empty list.
		for (String storeID : settings.getString(SettingType.FAVORITE_STORES.toString(), "").split(","))
		{
			try
			{
				favoriteStoreIDs.add(Integer.parseInt(storeID));
			}
			catch (NumberFormatException e)
			{
				// Intentionally ignored.
			}
		}
	}

	@SuppressLint("CommitPrefEdits")
	public void save()
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SettingType.FAVORITE_STORES.toString(), StringUtils.join(favoriteStoreIDs, ","));
		commitChanges(editor);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void commitChanges(SharedPreferences.Editor editor)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			editor.commit();
		else
			editor.apply();
		// The reread replaces favoriteStoreIDs with a new list, so references taken before save
		// stop tracking the field. apply updates the in-memory preferences at once, so the reread
		// sees the new value.
		loadFromSettings();
	}
}
