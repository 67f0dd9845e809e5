/*
 * Shows one exhibit item as a page: its title, its detail text rendered from HTML, a pager of its
 * photos, and a toolbar whose audio, video and map buttons appear only when the item has that
 * media or a position. onCreate picks the item by the page number in the arguments from the
 * collection in the activity's intent, and onCreateView then builds the photo list, the photo
 * pager and the text. Audio streams through a MediaPlayer with this fragment as its listener, and
 * the play or pause icon id also records whether playback was requested. A share action sends a
 * line of text about the item.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.util.AppConfig;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ExhibitsSlidingPageFragment extends Fragment implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{

    public static final String TAG = "Tapwrench";

    /**
     * Holds ic_av_play when no playback is requested, and ic_av_pause from the start of
     * preparation until the player is reset. onAudioButtonTapped tests it to tell a preparing
     * player from an idle one.
     */
    private int audioButtonResourceID = R.drawable.ic_av_play;

    private Boolean hasAudio;
    private Boolean hasVideo;

    /**
     * The share menu item is added with id 0 and recognised by that id when selected.
     */
    private final int shareButtonId = 0;
    private final int audioButtonId = 1;

    public static final String ARG_PAGE = "page";

    private int mPageNumber;

    /**
     * Null whenever no playback is in progress. resetAudioPlayer releases it and sets it back to
     * null, so each play starts with a fresh player in its idle state, where setDataSource is
     * allowed.
     */
    private MediaPlayer audioPlayer = null;

    private ViewGroup rootView;
    ExhibitsSlidingPageFragment.MediaAdapter mAdapter;
    ViewPager mPager;

    LinearLayout myGallery;
    ArrayList<ExhibitMedia> bannerImages;

    private String videoURL;
    private String audioURL;

    private ProgressDialog progressDialog;
    private ExhibitItemCollection collection;

    private Integer exhibitIndex;
    private ExhibitItem exhibitItem;

    public ExhibitsSlidingPageFragment() {}

    /**
     * The collection is not in the arguments bundle. onCreate reads it again from the activity's
     * intent, so a page re-created through the constructor without arguments has it too.
     */
    public ExhibitsSlidingPageFragment(ExhibitItemCollection collection) {
        this.collection = collection;
    }

    public static ExhibitsSlidingPageFragment create(int pageNumber, ExhibitItemCollection collection) {

        ExhibitsSlidingPageFragment fragment = new ExhibitsSlidingPageFragment(collection);
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG", "ONCREATE~~~~~~");
        Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);

        // The page number from the arguments, not the intent's exhibit index, selects the item, so
        // it must be below the collection's item count.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        exhibitIndex = getActivity().getIntent().getExtras().getInt(Parcels.EXHIBIT_ITEM_INDEX.toString());
        collection = (ExhibitItemCollection) getActivity().getIntent().getExtras().getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        exhibitItem = collection.getItems().get(mPageNumber);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        rootView = (ViewGroup) inflater.inflate(R.layout.exhibits_sliding_page, container, false);
        //**exhibits slider
        populateBannerImages();
        mPager = (ViewPager) rootView.findViewById(R.id.media_pager);
        mAdapter = new MediaAdapter();
        mPager.setAdapter(mAdapter);

        loadExhibitItem();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlayback();
        dismissProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A player still preparing is let go of here, so it never starts after the page is gone.
        if (audioPlayer != null) {
            resetAudioPlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start of the page is reported as a view named after the item.
        String name = String.format(Locale.US, "Exhibit Item - %s", exhibitItem.getName());
        AppConfig.trackView(getActivity(), name);
    }

    private void populateBannerImages() {
        Log.d(TAG, "updateBannerImage");
        bannerImages = new ArrayList<ExhibitMedia>();
        for (ExhibitMedia media : exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                Log.d(TAG, "populateBannerImages - " + media.getName() + " " + media.getFileKey());
                bannerImages.add(media);
            }
        }
    }

    public int getPageNumber() {
        Log.d(TAG, "getPageNumber");
        return mPageNumber;
    }

    private void loadExhibitItem() {
        Log.d(TAG, "loadExhibitItem");
        TextView textView = (TextView) rootView.findViewById(R.id.exhibit_item_title);
        textView.setText(exhibitItem.getName());
        // Each list item becomes a bullet line. For example "<li>Wheel</li>" becomes "&#8226;
        // &nbsp;&nbsp;Wheel<br><br>", which shows as "• Wheel" followed by a blank line.
        Spanned detail = Html.fromHtml((exhibitItem.getDetail() == null ? "" : exhibitItem.getDetail())
                .replace("<li>", "&#8226; &nbsp;&nbsp;")
                .replace("</li>", "<br><br>"));
        textView = (TextView) rootView.findViewById(R.id.exhibit_item_detail);
        textView.setText(detail);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.exhibit_item_details_scrollview);
        scrollView.scrollTo(0, 0);

        RelativeLayout toolbar = (RelativeLayout) rootView.findViewById(R.id.exhibit_item_toolbar);
        ImageButton audioButton = (ImageButton) rootView.findViewById(R.id.audio_button);
        final ImageButton videoButton = (ImageButton) rootView.findViewById(R.id.video_button);
        ImageButton mapButton = (ImageButton) rootView.findViewById(R.id.exhibit_item_toolbar_button_map);

        // updateExhibitMedia sets hasAudio and hasVideo, which the lines below read. Without that
        // call both would still be null, and unboxing them would throw.
        updateExhibitMedia();
        if (hasAudio) {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioButtonTapped(v);
                }
            });

        }else {
            audioButton.setVisibility(View.INVISIBLE);
        }
        if (hasVideo) {
            videoButton.setVisibility(View.VISIBLE);
            // The tag carries the page number, which the activity's tap handlers read back as the
            // item index.
            videoButton.setTag(mPageNumber);
        } else {
            videoButton.setVisibility(View.INVISIBLE);
        }
        // A latitude of exactly 0 counts as having no position and hides the map button.
        if (exhibitItem.getPosition().getLatitude() == 0) {
            mapButton.setVisibility(View.INVISIBLE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setTag(mPageNumber);
        }
        // With no button visible the toolbar is removed from the layout, not just hidden, so it
        // takes no space.
        if (audioButton.getVisibility() != View.VISIBLE && videoButton.getVisibility() != View.VISIBLE && mapButton.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void updateExhibitMedia() {
        Log.d(TAG, "updateExhibitMedia");
        String siteURL = AppConfig.getSiteURL();
        long siteID = AppConfig.getSiteID();

        // Any audio still playing from before is stopped before the URLs are replaced.
        stopAudioPlayback();
        audioURL = "";
        hasAudio = false;
        for (ExhibitMedia media : exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                hasAudio = true;
                // Only the first AUDIO media is used. For example, a site URL S, site id 7 and
                // file key k give the URL "S/assets/7/k".
                audioURL = String.format("%s/assets/%d/%s", siteURL, siteID, media.getFileKey());
                break;
            }
        }

        videoURL = "";
        hasVideo = false;
        for (ExhibitMedia media : exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.VIDEO) {
                hasVideo = true;
                // Likewise, the first VIDEO media gives videoURL.
                videoURL = String.format("%s/assets/%d/%s", siteURL, siteID, media.getFileKey());
                break;
            }
        }
        // Invalidating the menu makes the host rebuild it, which calls onCreateOptionsMenu again.
        getActivity().supportInvalidateOptionsMenu();
    }

    public void resetAudioPlayer() {
        // Callers must ensure audioPlayer is set. Afterwards the icon is back to play, so the next
        // tap starts a new playback.
        audioPlayer.release();
        audioPlayer = null;
        audioButtonResourceID = R.drawable.ic_av_play;
        getActivity().supportInvalidateOptionsMenu();
    }

    private void startAudioPlayback() {

        Log.v("URL", audioURL);
        try {
            // Exceptions from setDataSource are printed and not rethrown, so the steps below run
            // either way.
            audioPlayer.setDataSource(audioURL);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showProgressDialog();
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync returns at once. Later, onPrepared closes the dialog and starts playback,
        // while onError closes it on failure.
        audioPlayer.prepareAsync();

        // The pause icon is set as soon as preparation begins, before any sound, which is how a
        // tap during preparation is recognised.
        audioButtonResourceID = R.drawable.ic_av_pause;
        getActivity().supportInvalidateOptionsMenu();
    }

    private void stopAudioPlayback() {
        // Only a playing player is stopped and released; one that is still preparing or has
        // already finished is left as it is.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            resetAudioPlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dismissProgressDialog();
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        resetAudioPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismissProgressDialog();
        // Returning false makes MediaPlayer call onCompletion next, which releases the player and
        // restores the play icon.
        return false;
    }

    /**
     * The player is created on first tap with this fragment as its listener. Later taps toggle
     * between stop and start; a tap while it is still preparing lets it go.
     */
    public void onAudioButtonTapped(View view) {
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
            audioPlayer.setOnErrorListener(this);
            audioPlayer.setOnCompletionListener(this);
            audioPlayer.setOnPreparedListener(this);
        }
        if(audioPlayer.isPlaying()) {
            stopAudioPlayback();
        } else if (audioButtonResourceID == R.drawable.ic_av_pause) {
            resetAudioPlayer();
        } else {
            startAudioPlayback();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("TAG", "ONCREATEOPTIONSMENU");
        // The share item is added on every menu build and is always shown in the action bar.
        MenuItem shareItem = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");

        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == shareButtonId) {
            shareButtonTapped();
        }

        // The share selection is still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void shareButtonTapped() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareText = String.format("I'm checking out the %s at %s", exhibitItem.getName(), AppConfig.getSiteName());
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // A dialog left from an earlier preparation is dismissed before a new one replaces it, so
        // only one shows.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is indeterminate and cancelable. Cancelling it only closes it and leaves the
        // player preparing.
        progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
    }

    private class MediaAdapter extends PagerAdapter {

        public MediaAdapter() {

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key object for each page is the ImageView returned by instantiateItem, so view
            // and key are compared by identity.
            return view == (ImageView) o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String siteURL = AppConfig.getSiteURL();
            long siteID = AppConfig.getSiteID();
            ExhibitMedia currentMedia = bannerImages.get(position);
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Photos load from the site's assets path with a "12_" prefix on the file key. Picasso
            // fits and center-crops them into the view asynchronously.
            String imageURL = String.format(Locale.US, "%s/assets/%d/12_%s", siteURL, siteID, currentMedia.getFileKey());
            Picasso.with(getActivity()).load(imageURL).fit().centerCrop().into(imageView);

            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            // There is one page per PHOTO media, so an item with no photos gives an empty pager.
            return bannerImages.size();
        }
    }

}
