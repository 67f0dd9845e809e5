/*
 * Hosts the photo zoom screen by placing a new PhotoZoomFragment in the fragment container; the
 * fragment reads the gallery and the selected index from this activity's intent.
 */
package com.caldara.tapwrench;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class PhotoZoomActivity extends BaseFragmentActivity
{
	public PhotoZoomActivity()
	{
	}

	@Override
	protected void loadModuleFragment()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.replace(R.id.fragmentContainer,
				new PhotoZoomFragment(), FRAGMENT_TAG);

		transaction.commit();
	}
}
