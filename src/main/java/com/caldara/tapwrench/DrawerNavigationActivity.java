/*
 * Hosts the app's modules behind a navigation drawer whose rows, colours and images come from
 * DeckNavigationConfig. onCreate builds the drawer and takes the current module from the
 * application, falling back to the initial module. It then shows either LoginFragment with the
 * drawer locked, or the module's fragment with the drawer unlocked and open. Tapping a drawer row
 * either opens an outside link, or makes that row's module current and swaps the fragment tagged
 * FRAGMENT_TAG in content_frame. The current module is shared through TapWrenchApplication, and
 * updateFragment rereads it, so it must be set before that call.
 */
package com.caldara.tapwrench;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Log;
import com.caldara.tapwrench.models.DeckNavigationItem;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.DeckNavigationConfig;
import com.caldara.tapwrench.util.GeofenceManager;
import com.caldara.tapwrench.util.ModuleConfig;
import com.caldara.tapwrench.util.UserSession;

import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class DrawerNavigationActivity extends BaseActivity implements
        ListView.OnItemClickListener{

    /**
     * Tag under which the single content fragment is added, so updateFragment can find and remove
     * it.
     */
    protected static String FRAGMENT_TAG = "ModuleFragment";

    /**
     * Module whose fragment fills the content frame; kept in step with the application's current
     * module.
     */
    protected ModuleConfig config;

    // Deck Config
    private GeofenceManager geofenceManager;
    private DeckAdapter adapter;
    private DeckNavigationConfig deckConfig;

    // Deck Views
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private RelativeLayout mDrawer;
    /**
     * Recreated on every setupActionBar call; onPostCreate syncs whichever instance is current.
     */
    private ActionBarDrawerToggle drawerToggle;

    //
    //
    // LIFECYCLE METHODS
    //
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_navigation);
        // AppConfig has to be loaded before the deck config and the module lookups below read from
        // it.
        AppConfig.load(this);
        deckConfig = AppConfig.getDeckNavigationConfig();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (RelativeLayout) findViewById(R.id.drawer);
        mDrawerList = (ListView) mDrawer.findViewById(R.id.drawerListView);

        // Depends on the drawer views found just above.
        setupNavigation();

        config = TapWrenchApplication.getInstance().getCurrentModule();
        if (config == null) {
            // With no current module the initial one is used. Its type-specific config is stored
            // as current, because updateFragment rereads the application's value rather than this
            // field.
            config = AppConfig.getInitialModuleConfig();
            TapWrenchApplication.getInstance().setCurrentModule(config.getConfigForType());
        }

        // If login is required and no session exists, the login screen is shown instead of a
        // module and the drawer stays locked.
        if (AppConfig.loginIsRequired() && !UserSession.isLoggedIn(this)) {
            loadLoginFragment();
        } else {
            loadInitialFragment();
        }

        if (AppConfig.geofencingIsEnabled()) {
            geofenceManager = new GeofenceManager(this);
        }

        closeDrawer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // drawerToggle is non-null here because both branches in onCreate call setupActionBar
        // before this runs.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    private void setupNavigation(){
        adapter = new DeckAdapter(this, R.layout.deck_nav_item, deckConfig.getItems());
        mDrawerList.setAdapter(adapter);
        mDrawerList.setBackgroundColor(Color.TRANSPARENT);
        // The colour is applied first, and a configured background image then replaces it.
        mDrawer.setBackgroundColor(deckConfig.getBackgroundColor());
        if (!deckConfig.backgroundImage.equals("")) {
            mDrawer.setBackgroundResource(deckConfig.getBackgroundImage(this));
        }
        mDrawerList.setOnItemClickListener(this);

        if (!deckConfig.banner.equals("")) {
            ImageView drawerBanner = (ImageView) findViewById(R.id.headerImageView);
            drawerBanner.setVisibility(View.VISIBLE);
            // getIdentifier returns 0 when no drawable has that name, which the drawableId > 0
            // check below relies on.
            int drawableId =
                    getResources().getIdentifier("drawable/" + deckConfig.banner, null, getPackageName());
            // With headerLoadsHome, tapping the banner makes the initial module current again and
            // reloads it through loadInitialFragment. That also rebuilds the drawer toggle and
            // reopens the drawer.
            if (deckConfig.headerLoadsHome) {
                drawerBanner.setClickable(true);
                drawerBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TapWrenchApplication.getInstance()
                                .setCurrentModule(AppConfig.getInitialModuleConfig().getConfigForType());
                        loadInitialFragment();
                    }
                });
            }
            if (drawableId > 0) {
                drawerBanner.setImageResource(drawableId);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(drawerBanner.getLayoutParams());
                // The padding values are applied as raw pixels, without density scaling.
                lp.setMargins(0, deckConfig.bannerPaddingTop.intValue(), 0, deckConfig.bannerPaddingBottom.intValue());
                drawerBanner.setLayoutParams(lp);
            } else {
                // If the banner name matches no drawable, the view is collapsed to zero height
                // with no margins instead of being hidden.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)drawerBanner.getLayoutParams();
                params.height = 0;
                params.setMargins(0, 0, 0, 0);
                drawerBanner.setLayoutParams(params);
            }
        }

        if (!deckConfig.footer.equals("")) {
            ImageView drawerFooter = (ImageView) findViewById(R.id.footerImageView);
            int drawableId = getResources().getIdentifier("drawable/" + deckConfig.footer, null, getPackageName());
            // If the footer name matches no drawable, the footer is hidden. An empty name leaves
            // the layout's own footer untouched.
            if (drawableId > 0) {
                drawerFooter.setImageResource(drawableId);
            } else {
                drawerFooter.setVisibility(View.GONE);
            }
        }

        // ledgeSize is in dp, so 240 on a screen of density 2.0 gives a list 480 px wide.
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = mDrawerList.getLayoutParams();
        params.width = (int)(deckConfig.ledgeSize  * density);
        mDrawerList.setLayoutParams(params);
    }

    /**
     * Colours the bar, creates a fresh drawer toggle and makes it the drawer's listener. The
     * up/drawer button is shown only when enableDrawerToggle is true. The login path passes false,
     * so the bar offers no way into the locked drawer.
     */
    private void setupActionBar(Boolean enableDrawerToggle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        drawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);

        actionBar.setDisplayHomeAsUpEnabled(enableDrawerToggle);
        if (enableDrawerToggle) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Rereads the current module from the application, removes any fragment under FRAGMENT_TAG in
     * its own transaction, and then adds the module's fragment in a second one.
     */
    public void updateFragment(Boolean animated) {
        config = TapWrenchApplication.getInstance().getCurrentModule();

        Fragment fragment = getSupportFragmentManager().
                findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            Log.v(fragment.toString());
            FragmentTransaction fragTransaction =  getSupportFragmentManager().beginTransaction();
            fragTransaction.remove(fragment);
            fragTransaction.commit();
        }
        loadModuleFragment();
    }

    //
    //
    // CONTENT LOADING/FLOW MANAGEMENT
    //
    //

    protected void loadModuleFragment() {

        // replace swaps out whatever is in content_frame and tags the new fragment, so a later
        // updateFragment can find it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, config.getFragment(), FRAGMENT_TAG)
                .commit();
    }

    /**
     * Order: the toggle first so the up button shows, then the module fragment, then the drawer is
     * unlocked and shown open over it.
     */
    protected void loadInitialFragment () {
        setupActionBar(true);
        updateFragment(false);
        enableDrawer();
        openDrawer();
    }

    /**
     * The drawer is locked closed, so onHomePressed and onBackPressed finish the activity instead
     * of toggling it.
     */
    protected void loadLoginFragment () {
        setupActionBar(false);
        disableDrawer();
        closeDrawer();

        Fragment fragment = new LoginFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, FRAGMENT_TAG)
                        .commit();
    }

    //
    //
    // CUSTOM DECK VIEW
    //
    //

    public class DeckAdapter extends ArrayAdapter<DeckNavigationItem> {

        Context context;
        int resource;
        /**
         * Row count captured at construction time.
         */
        int totalObjects;

        public DeckAdapter(Context context, int rowLayoutResourceId,
                           List<DeckNavigationItem> objects) {
            super(context, rowLayoutResourceId, objects);

            this.context = context;
            this.resource = rowLayoutResourceId;
            this.totalObjects = objects.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            DeckNavigationItem item = getItem(position);

            // A new row is a LinearLayout wrapping the inflated row layout, because inflate is
            // given that layout as the root to attach to.
            if (row == null) {
                row = new LinearLayout(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(this.resource, (LinearLayout)row, true);
            }

            LinearLayout headerView = (LinearLayout) row.findViewById(R.id.deckNavItemHeaderLinearLayout);
            TextView headerTextView = (TextView)row.findViewById(R.id.deckNavItemHeader);
            TextView lbl = (TextView)row.findViewById(R.id.deckNavItemLabel);
            ImageView icon = (ImageView)row.findViewById(R.id.deckNavItemIcon);

            if (item.isHeader) {
                headerView.setBackgroundColor(getSectionHeaderBackgroundColorFor(item));
                LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) headerView.getLayoutParams();
                // A configured section image replaces the colour set just above.
                if (deckConfig.hasSectionBackgroundImage()) {
                    headerView.setBackgroundResource(getSectionHeaderBackgroundImage());
                }
                lbl.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);

                // With a single section its header is hidden. An empty title below also hides it,
                // which overrides the VISIBLE set here.
                if (deckConfig.sectionConfigs.size() == 1) {
                    headerView.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerTextView.getLayoutParams();
                // The side insets come from the deck config; the 10 px top and bottom margins are
                // raw pixels.
                params.setMargins(deckConfig.sectionNameLeftInset, 10, deckConfig.sectionNameRightInset, 10);
                headerTextView.setLayoutParams(params);

                // An empty title leaves the text unset, which is harmless because the header is
                // hidden.
                if (item.title.isEmpty()) {
                    headerView.setVisibility(View.GONE);
                } else {
                    String headerTextString = item.title;
                    if (deckConfig.sectionUppercaseName) {
                        headerTextString = headerTextString.toUpperCase(Locale.US);
                    }
                    headerTextView.setText(headerTextString);
                    headerTextView.setTextColor(deckConfig.getSectionFontColor());
                }

            } else {
                headerView.setVisibility(View.GONE);
                lbl.setText(item.tabTitle);
                lbl.setTextColor(deckConfig.getFontColor());
                lbl.setTextSize(deckConfig.fontSize);
                lbl.setVisibility(View.VISIBLE);

                int imageResourceId = item.getIconResourceId(context);
                // A zero resource ID means the item has no icon. Clearing the drawable keeps a
                // recycled row from showing another item's icon.
                if (imageResourceId != 0) {
                    icon.setImageResource(imageResourceId);
                } else {
                    icon.setImageDrawable(null);
                }

                icon.setVisibility(View.VISIBLE);
            }

            return row;
        }
    }

    public int getSectionHeaderBackgroundImage() {
        return deckConfig.getSectionBackgroundImage(this);
    }

    @SuppressLint("ResourceType")
    public int getSectionHeaderBackgroundColorFor(DeckNavigationItem item) {
        // android.R.color.transparent marks the item's colour as unset, and the deck-wide section
        // colour is used instead.
        int colorId = item.getTitleBackgroundColor();
        if (colorId == android.R.color.transparent) {
            colorId = deckConfig.getSectionBackgroundColor();
        }

        return colorId;
    }

    //
    //
    // NAVIGATION ACTIONS
    //
    //

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows don't navigate, so taps on them do nothing.
        DeckNavigationItem item = (DeckNavigationItem) parent.getAdapter().getItem(
                position);

        if (!item.isHeader) {
            ModuleConfig tabConfig = (ModuleConfig)item.getModuleConfig();

            ActionBar actionBar = getSupportActionBar();

            // LINK items open outside the app's fragment flow and leave the current module
            // unchanged.
            if (tabConfig.kind.equals("LINK")) {
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                if (tabConfig.url.startsWith("tel:")) {
                    openTelLink(tabConfig.url);
                } else if (tabConfig.url.startsWith("mailto:")) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/html");
                    // The mailto: prefix is removed so that only the remainder goes into
                    // EXTRA_EMAIL.
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{tabConfig.url.replace("mailto:","")});
                    startActivity(sendIntent);
                } else {
                    // The title is reset to the current module's title, since following this link
                    // doesn't change the module.
                    actionBar.setTitle(config.title);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(tabConfig.getUrl());
                    intent.setData(data);
                    startActivity(intent);
                }
            } else {
                // Any other kind becomes the current module, both here and in the application. Its
                // fragment then replaces the old one and the drawer closes.
                config = tabConfig;
                TapWrenchApplication.getInstance().setCurrentModule(config);
                actionBar.setTitle(config.title);
                updateFragment(true);
                closeDrawer();
            }
        }
    }

    private void openTelLink (String link) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(link));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccessful;
        switch (item.getItemId()) {
            case android.R.id.home:
                onHomePressed();
                isSuccessful = true;
                break;
            default:
                isSuccessful = super.onOptionsItemSelected(item);
                break;
        }
        return isSuccessful;
    }

    public void onHomePressed() {
        // An unlocked drawer means a module is showing, so the up button toggles the drawer. While
        // it is locked, as on the login screen, up finishes the activity.
        int drawerStatus = this.mDrawerLayout.getDrawerLockMode(this.mDrawer);
        if (drawerStatus == DrawerLayout.LOCK_MODE_UNLOCKED) {
            toggleDrawer();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed () {
        // Back opens a closed, unlocked drawer. When the drawer is already open, or locked, back
        // finishes the activity. On a module screen, the first back opens the drawer and the
        // second exits.
        int drawerStatus = this.mDrawerLayout.getDrawerLockMode(this.mDrawer);
        if (drawerStatus == DrawerLayout.LOCK_MODE_UNLOCKED && !mDrawerLayout.isDrawerOpen(this.mDrawer)) {
            toggleDrawer();
        } else {
            finish();
        }
    }

    //
    //
    //   DRAWER MANAGEMENT
    //
    //

    public void closeDrawer () {
        // Closes only when open, so calling it on a closed drawer is a no-op.
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    public void disableDrawer () {
        // A locked-closed drawer can't be swiped open, and it makes home and back finish the
        // activity.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawer);
    }

    public void enableDrawer () {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawer);
    }

    public void openDrawer () {
        // Opens only when closed, so repeated calls are harmless.
        if (!mDrawerLayout.isDrawerOpen(mDrawer)) {
            mDrawerLayout.openDrawer(mDrawer);
        }
    }

    public void toggleDrawer () {
        if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            closeDrawer ();
        } else {
            openDrawer ();
        }
    }
}
