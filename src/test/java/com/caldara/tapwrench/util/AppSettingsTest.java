package com.caldara.tapwrench.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
	@Test
	public void favoriteStoresSurviveARestart()
	{
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.favoriteStoreIDs.add(3);
		settings.favoriteStoreIDs.add(17);
		settings.save();

		assertEquals(Arrays.asList(3, 17), new AppSettings(RuntimeEnvironment.getApplication()).favoriteStoreIDs);
	}
}
