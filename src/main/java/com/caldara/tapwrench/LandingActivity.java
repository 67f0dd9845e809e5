/*
 * Landing screen that hides the support action bar once the base activity has been created.
 */
package com.caldara.tapwrench;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class LandingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = this.getSupportActionBar();
        bar.hide();
    }
}
