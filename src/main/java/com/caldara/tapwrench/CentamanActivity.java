/*
 * Hosts the Centaman membership screens in one container, R.id.fragmentContainer. onCreate loads
 * the app config, takes the first CENTAMAN module config, makes it the application's current
 * module, styles the action bar, and calls setup. setup shows the card if a stored membership
 * exists and the sign-up form otherwise. Fragments then ask for other screens through the
 * CentamanFragmentListener methods, which all go through swapFragment. onAttachFragment records
 * the most recently attached fragment, and Back asks that fragment whether to pop normally or
 * close the activity.
 */
package com.caldara.tapwrench;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.widget.RelativeLayout;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanConfig;
import com.caldara.tapwrench.util.ModuleConfig;

public class CentamanActivity extends BaseActivity implements CentamanFragmentListener {

    public ModuleConfig config;
    public CentamanMembership membership;
    private CentamanFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman);

        AppConfig.load(this);

        // getConfig later casts this value to CentamanConfig, so the module config found here must
        // be of that type.
        config = (ModuleConfig) AppConfig.getFirstModuleConfigFor("CENTAMAN").getConfigForType();
        TapWrenchApplication.getInstance().setCurrentModule(config);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(config.title);
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        setup();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The cast means every fragment attached to this activity must be a CentamanFragment, or
        // it throws ClassCastException.
        currentFragment = (CentamanFragment)fragment;
    }

    @Override
    public void needToShowMembershipCard(Boolean addToBackStack) {
        CentamanMembershipCardFragment newFragment = new CentamanMembershipCardFragment();

        swapFragment(newFragment, addToBackStack);
    }

    @Override
    public void needToShowSignUpForm(Boolean addToBackStack) {
        CentamanSignUpFragment newFragment = new CentamanSignUpFragment();

        // Passes false whatever the argument says, so the sign-up form is never put on the back
        // stack.
        swapFragment(newFragment, false);
    }

    @Override
    public void needToShowFlipside(Boolean addToBackStack) {
        CentamanCardFlipsideFragment newFragment = new CentamanCardFlipsideFragment();

        swapFragment(newFragment, addToBackStack);
    }

    @Override
    public CentamanMembership getMembership() {
        // Each call builds a fresh CentamanMembership from this activity; the membership field is
        // not read.
        return new CentamanMembership(this);
    }


    @Override
    public CentamanConfig getConfig() {
        return (CentamanConfig)config;
    }

    /**
     * The four animations cover enter, exit, pop-enter and pop-exit. Adding to the back stack lets
     * Back reverse the replacement.
     */
    private void swapFragment(Fragment newFragment, Boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        ft.replace(R.id.fragmentContainer, newFragment);

        if(addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();

    }

    private void setup() {
        // Create new fragment and transaction

        CentamanFragment newFragment;
        // A stored membership decides the first screen: the card if present, sign-up otherwise.
        if(getMembership().isPresent) {
            newFragment = new CentamanMembershipCardFragment();
        }
        else {
            newFragment = new CentamanSignUpFragment();
        }

        // retain this fragment, allowing it to survive through activity rebuilds
        newFragment.setRetainInstance(true);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A recreated activity (e.g. after rotation) already holds its restored fragment.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            ft.add(R.id.fragmentContainer, newFragment);
        }
        // Committed even when nothing was added, which makes an empty transaction.
        ft.commit();

        CentamanConfig centamanConfig = getConfig();
        // An empty string leaves the layout's own background. Any other value must be a colour
        // string that Color.parseColor accepts, or it throws IllegalArgumentException.
        if(!centamanConfig.backgroundColor.equals("")) {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.fragmentContainer);
            container.setBackgroundColor(Color.parseColor(centamanConfig.backgroundColor));
        }

    }

    public void onBackPressed() {
        // The result is unboxed here, so the current fragment must override canGoBack to return a
        // non-null value. True uses the normal back handling; false closes the activity.
        if(currentFragment.canGoBack()) {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }
}
