/*
 * Hosts the media channel screen. It adds a MediaChannelFragment tagged "channelSeriesList" only
 * on first creation; after recreation the fragment manager restores the existing fragment.
 */
package com.caldara.tapwrench;

import android.os.Bundle;

public class MediaChannelActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.media_channel_activity);
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.root_layout, MediaChannelFragment.newInstance(), "channelSeriesList").commit();
		}
	}
}
