/*
 * Shows the items of one exhibit collection as swipeable pages, opening at the index passed in the
 * intent and keeping the action bar title on the current item's name. The intent must carry the
 * item index, the collection and the list of collections, and each page fragment reads the same
 * extras again. The map and video buttons on a page carry the page number as their view tag, and
 * the two tap handlers here use it to pick the item from the collection.
 */
package com.caldara.tapwrench;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ExhibitsMapModuleConfig;

import java.util.ArrayList;

public class ExhibitsSlidingActivity extends BaseActivity {

    private static final int NUM_PAGES = 5;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    public static final String ARG_PAGE = "page";

    private int exhibitIndex;

    private ExhibitItemCollection collection;
    private ArrayList<ExhibitItemCollection> collections;

    public Episode currentEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.exhibits_sliding);

        // The index must lie within the collection's items, since it is used at once to title the
        // bar and to select the starting page.
        exhibitIndex = getIntent().getExtras().getInt(Parcels.EXHIBIT_ITEM_INDEX.toString());
        collection = getIntent().getExtras().getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        collections = getIntent().getExtras().getParcelableArrayList(Parcels.EXHIBIT_ITEM_COLLECTIONS.toString());

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(collection.getItems().get(exhibitIndex).getName());
        ab.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        Log.d("TAG", "~~~~~~ name is: " + collection.getItems().get(exhibitIndex).getName());


        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();

        mPagerAdapter = new ScreenSlidePagerAdapter(fm, collections, collection);
        mPager.setAdapter(mPagerAdapter);
        // Setting the current item after the adapter is attached opens the pager on the chosen
        // exhibit rather than on the first one.
        mPager.setCurrentItem(exhibitIndex);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                ActionBar ab = getSupportActionBar();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(collection.getItems().get(position).getName());
                ab.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));
                // Rebuilding the options menu lets the page fragments add their share item again.
                invalidateOptionsMenu();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity, then still passes the item to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onMapButtonTapped(View view) {
        // The map module is looked up under the current module's pagePartID and made the current
        // module before its activity starts, so the map screen sees its own config.
        final ExhibitsMapModuleConfig config = AppConfig.getModuleConfigFor("EXHIBITSMAP",
                TapWrenchApplication.getInstance().getCurrentModule().pagePartID).toExhibitsMapModuleConfig();
        TapWrenchApplication.getInstance().setCurrentModule(config);
        Intent intent = new Intent(this, config.getActivity());
        // The tag is the page number set on the map button, used here as the item index.
        Integer index = (Integer) view.getTag();
        intent.putExtra(Parcels.EXHIBIT_ITEM.toString(), collection.getItems().get(index.intValue()));
        startActivity(intent);

    }

    public void onVideoButtonTapped(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        ExhibitItem exhibitItem = collection.getItems().get((Integer) view.getTag());
        int index = 0;
        // index ends at the last VIDEO media of the item. If there is none it stays 0, and the
        // first media's file key is used.
        for (int k=0; k < exhibitItem.getMedia().size(); k++) {
            ExhibitMedia media = exhibitItem.getMedia().get(k);
            if(media.getMediaType() == ExhibitMedia.MediaType.VIDEO) {
                index = k;

            }
        }
        currentEpisode = new Episode();
        currentEpisode.setVideoFileKey(exhibitItem.getMedia().get(index).getFileKey());

        if (currentEpisode.hasExternalVideo() && (currentEpisode.hasVimeoVideo() || currentEpisode.hasYoutubeVideo())) {
            intent.setData(Uri.parse(currentEpisode.getVideoUrl(this)));
        } else {
            intent.setDataAndType(Uri.parse(currentEpisode.getVideoUrl(this)), "video/*");
        }
        startActivity(intent);
    }

    /**
     * A pager adapter that shows one ExhibitsSlidingPageFragment per item of the collection,
     * in sequence.
     */
    public static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ExhibitItemCollection> collections;
        private ExhibitItemCollection collection;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //A custom constructor to allow children pagers
        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<ExhibitItemCollection> collections, ExhibitItemCollection collection) {
            super(fm);
            this.collections = new ArrayList<ExhibitItemCollection>();
            this.collections = collections;
            this.collection = collection;

        }

        @Override
        public int getCount() {
            // The page count equals the number of items in the single collection; the list of
            // collections is only stored.
            return collection.getItems().size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new fragment for its position. FragmentStatePagerAdapter keeps the
            // saved state of pages out of view rather than the fragments themselves.
            return ExhibitsSlidingPageFragment.create(position, collection);

        }
    }
}
