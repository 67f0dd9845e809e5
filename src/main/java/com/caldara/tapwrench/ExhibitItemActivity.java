/*
 * Shows one exhibit from a collection. onCreate reads the item, its index, the collection and an
 * optional image key from the intent extras, then loadExhibitItemView renders the exhibit. If the
 * HTML template asset has content it is shown in a WebView; otherwise native text views are used.
 * Both paths reach updateExhibitMedia, which sets hasAudio and audioURL, and loadToolbar. The
 * previous and next handlers swap exhibitIndex and exhibitItem and render again. Audio goes
 * through one lazily created MediaPlayer whose play or pause state is kept in
 * audioButtonResourceID and shown by the options menu, which supportInvalidateOptionsMenu
 * rebuilds.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ExhibitsMapModuleConfig;
import com.caldara.tapwrench.util.TextAssetUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

/**
 * The activity is its own prepared, completion and error listener; audioPlaybackButtonTapped
 * registers it on each new player.
 */
public class ExhibitItemActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private ExhibitItem exhibitItem;
    private ExhibitItemCollection collection;
    /**
     * Position of exhibitItem in collection.getItems(); the previous and next handlers keep the
     * two in step. Bundle.getInt yields 0 for a missing key, so this is never null after onCreate.
     */
    private Integer exhibitIndex;
    private Boolean hasAudio;
    private ProgressDialog progressDialog;
    private MediaPlayer audioPlayer;
    /**
     * Doubles as playback state: ic_av_pause means a player is preparing or playing, and
     * resetAudioPlayer puts ic_av_play back.
     */
    private int audioButtonResourceID = R.drawable.ic_av_play;
    private String audioURL;

    /**
     * Menu item ids, matched against getItemId in onOptionsItemSelected together with
     * android.R.id.home.
     */
    private final int shareButtonId = 0;
    private final int audioButtonId = 1;

    /**
     * When non-null, the native banner shows this key's image instead of the exhibit's first
     * photo. Navigation never changes it, so it stays for every exhibit.
     */
    public String imageKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.exhibitItem = (ExhibitItem) this.getIntent().getExtras().getParcelable(Parcels.EXHIBIT_ITEM.toString());
        this.exhibitIndex = this.getIntent().getExtras().getInt(Parcels.EXHIBIT_ITEM_INDEX.toString());
        this.collection = (ExhibitItemCollection) this.getIntent().getExtras().getParcelable(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        this.imageKey = this.getIntent().getExtras().getString("imageKey");

        // The layout must be set before the action bar and any findViewById call below.
        setContentView(R.layout.exhibit_item);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(this.exhibitItem.getName());
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        this.loadExhibitItemView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.stopAudioPlayback();
        this.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player still preparing is let go of here, so it never starts after the screen is gone.
        if (this.audioPlayer != null) {
            this.resetAudioPlayer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String viewName = String.format(Locale.US, "Exhibit Item - %s",
                this.exhibitItem.getName());
        AppConfig.trackView(this, viewName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and loss, reloading the banner each time, even on the WebView
        // path.
        this.updateBannerImage();
    }

    private void loadExhibitItemView() {
        // The template is used by String.format with three %s slots in order: banner img tag,
        // escaped heading, raw detail HTML. Any literal percent sign in it must be written as %%.
        String templateString = TextAssetUtil.getAssetContent("ExhibitDetailTemplate.html", this.getAssets());
        if (templateString != null && templateString.length() > 0) {
            String imageUrl = this.getPhotoUrlForExhibit();
            String imageForTemplate = "";
            if (imageUrl != null) {
                // The URL is HTML-escaped so a quote in it cannot end the src attribute early.
                imageForTemplate = "<img id='banner' src='" + TextUtils.htmlEncode(imageUrl) + "' />";
            }
            String heading = this.exhibitItem.getName();
            if (heading != null) {
                heading = TextUtils.htmlEncode(heading);
            }
            // The heading is escaped but the detail is inserted as HTML. A null heading is
            // formatted as the text "null"; a null detail becomes empty.
            String mergedHtml = String.format(templateString, imageForTemplate, heading, this.exhibitItem.getDetail() == null ? "" : this.exhibitItem.getDetail());

            //Hide native detail view, then set thewebview as visible
            this.findViewById(R.id.exhibit_item_details_scrollview).setVisibility(View.GONE);
            WebView webView = (WebView) this.findViewById(R.id.exhibit_detail_webview);
            webView.setVisibility(View.VISIBLE);

            webView.setWebViewClient(new CustomWebViewClient());
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Relative links and images in the detail resolve against the site URL.
            webView.loadDataWithBaseURL(AppConfig.getSiteURL(), mergedHtml, "text/html", "UTF-8", null);

            this.updateExhibitMedia();
            this.loadToolbar();
        } else {
            //Show native detail view if the template loading fails
            this.loadExhibitItem();
            this.updateBannerImage();
        }
    }

    private void loadToolbar() {
        // Without a collection there is nothing to step through, so the whole toolbar is hidden.
        if (this.exhibitIndex == null || this.collection == null) {
            RelativeLayout toolbar = (RelativeLayout) this.findViewById(R.id.exhibit_item_toolbar);
            toolbar.setVisibility(View.GONE);
            return;
        }

        Button prevButton = (Button) this.findViewById(R.id.exhibit_item_toolbar_button_previous);
        Button nextButton = (Button) this.findViewById(R.id.exhibit_item_toolbar_button_next);
        // With a single item, index 0 takes this branch, so next stays visible.
        // onNextButtonTapped's bound check then makes tapping it do nothing.
        if (this.exhibitIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (this.exhibitIndex == (this.collection.getItems().size() - 1)) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        ImageButton mapButton = (ImageButton) this.findViewById(R.id.exhibit_item_toolbar_button_map);
        // A latitude of exactly 0 counts as no position, the same test onMapButtonTapped uses.
        if (this.exhibitItem.getPosition().getLatitude() == 0) {
            mapButton.setVisibility(View.INVISIBLE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
        }

    }

    private void loadExhibitItem() {
        TextView titleField = (TextView) this.findViewById(R.id.exhibit_item_title);
        titleField.setText(this.exhibitItem.getName());

        String detailContent = this.exhibitItem.getDetail();
        if (detailContent != null) {
            // Each <li> becomes a bullet and each </li> a line break. For example,
            // "<li>A</li><li>B</li>" shows as "•A" and "•B" on separate lines.
            detailContent = detailContent.replace("<li>", "&#8226;");
            detailContent = detailContent.replace("</li>", "<br>");
            Spanned details = Html.fromHtml(detailContent);
            TextView detailText = (TextView) this.findViewById(R.id.exhibit_item_detail);
            detailText.setText(details);
        }

        ScrollView scrollView = (ScrollView) this.findViewById(R.id.exhibit_item_details_scrollview);
        // The same ScrollView is reused across exhibits, so each newly shown item starts at the
        // top.
        scrollView.scrollTo(0, 0);

        this.updateExhibitMedia();
        this.loadToolbar();
    }

    public void onPreviousButtonTapped(View v) {
        // After moving, the whole view is rebuilt, and updateExhibitMedia stops any audio of the
        // old exhibit.
        if (this.exhibitIndex > 0) {
            this.exhibitIndex--;
            this.exhibitItem = this.collection.getItems().get(this.exhibitIndex);
            this.loadExhibitItemView();
        }

    }

    public void onNextButtonTapped(View v) {
        if (this.exhibitIndex < this.collection.getItems().size() - 1) {
            this.exhibitIndex++;
            this.exhibitItem = this.collection.getItems().get(this.exhibitIndex);
            this.loadExhibitItemView();
        }
    }

    public void onMapButtonTapped(View v) {
        // a latitude of 0 means the exhibit has no position
        if (this.exhibitItem.getPosition().getLatitude() != 0) {
            // Uses the first EXHIBITSMAP module config. It is made the application's current
            // module before its activity is launched with this exhibit as an extra.
            ExhibitsMapModuleConfig config = (ExhibitsMapModuleConfig)
                    AppConfig.getFirstModuleConfigFor("EXHIBITSMAP").toExhibitsMapModuleConfig();

            TapWrenchApplication application = TapWrenchApplication.getInstance();
            application.setCurrentModule(config);

            Intent intent = new Intent(ExhibitItemActivity.this, config.getActivity());
            intent.putExtra(Parcels.EXHIBIT_ITEM.toString(), this.exhibitItem);

            startActivity(intent);
        }
    }

    private void updateExhibitMedia() {
        String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        // Order matters: a playing player is stopped and released, and any other player is then
        // released. Only after that are the audio fields cleared and the menu rebuilt, so the
        // audio item appears or vanishes for the new exhibit.
        this.stopAudioPlayback();
        // A player still preparing the previous exhibit's audio is let go of too.
        if (this.audioPlayer != null) {
            this.resetAudioPlayer();
        }
        this.audioURL = "";
        this.hasAudio = false;
        for (ExhibitMedia media : this.exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.AUDIO) {
                this.hasAudio = true;
                // Only the first AUDIO media is used. Site id 7 and key "a.mp3" give
                // "<site>/assets/7/a.mp3".
                this.audioURL = String.format("%s/assets/%d/%s", siteUrl, siteId, media.getFileKey());
                break;
            }
        }

        this.supportInvalidateOptionsMenu();
    }

    private String getPhotoUrlForExhibit() {
        ExhibitMedia photoMedia = null;
        for (ExhibitMedia media : this.exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                photoMedia = media;
                break;
            }
        }

        // Null when the exhibit has no photo; the template then receives an empty string instead
        // of an img tag.
        return photoMedia != null ? getImageUrlForString(photoMedia.getFileKey()) : null;
    }

    private String getImageUrlForString(String image){
        String siteUrl = AppConfig.getSiteURL();
        long siteId = AppConfig.getSiteID();
        // The key is prefixed with "12_"; site id 7 and key "p.jpg" give
        // "<site>/assets/7/12_p.jpg".
        return String.format(Locale.US, "%s/assets/%d/12_%s", siteUrl, siteId, image);
    }

    //Update banner image with the passed image key, else the first photo, else the default banner
    private void updateBannerImage() {
        ExhibitMedia photoMedia = null;
        for (ExhibitMedia media : this.exhibitItem.getMedia()) {
            if (media.getMediaType() == ExhibitMedia.MediaType.PHOTO) {
                photoMedia = media;
                break;
            }
        }

        ImageView headerImageView = (ImageView) this.findViewById(R.id.exhibit_item_header);
        Drawable bannerDefault = this.getResources().getDrawable(R.drawable.banner_default);
        // The passed image key wins over the first photo, and the default drawable is used only
        // when neither exists.
        if (photoMedia == null && this.imageKey == null) {
            headerImageView.setImageDrawable(bannerDefault);
        } else if(imageKey != null){
            String imageUrl = getImageUrlForString(imageKey);
            Picasso.with(this).load(imageUrl).fit().centerCrop().into(headerImageView);
        }
        else {
            String siteUrl = AppConfig.getSiteURL();
            long siteId = AppConfig.getSiteID();
            String imageUrl = String.format(Locale.US, "%s/assets/%d/12_%s", siteUrl, siteId, photoMedia.getFileKey());
            Picasso.with(this).load(imageUrl).fit().centerCrop().into(headerImageView);

        }
    }

    public void resetAudioPlayer() {
        // Callers must ensure the player is non-null. Besides releasing it, this resets the icon
        // to play and rebuilds the menu.
        this.audioPlayer.release();
        this.audioPlayer = null;
        this.audioButtonResourceID = R.drawable.ic_av_play;
        this.supportInvalidateOptionsMenu();
    }

    private void startAudioPlayback() {
        Log.v("URL", this.audioURL);
        try {
            // Any failure here is only printed; the method goes on to show the dialog and prepare.
            this.audioPlayer.setDataSource(this.audioURL);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.showProgressDialog();
        this.audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync returns at once, and onPrepared later dismisses the dialog and starts
        // playback. The icon switches to pause now, so a second tap while preparing takes the
        // pause branch in audioPlaybackButtonTapped and releases the player.
        this.audioPlayer.prepareAsync();
        this.audioButtonResourceID = R.drawable.ic_av_pause;

        this.supportInvalidateOptionsMenu();
    }

    private void stopAudioPlayback() {
        // A player that is still preparing is not playing, so it is left alone here; onDestroy and
        // updateExhibitMedia release that case.
        if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.stop();
            this.resetAudioPlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.dismissProgressDialog();
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.resetAudioPlayer();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        this.dismissProgressDialog();
        // Returning false makes MediaPlayer call onCompletion next, so resetAudioPlayer still
        // releases the failed player.
        return false;
    }

    /**
     * Three cases: playing stops and releases; pause icon without playback, meaning still
     * preparing, releases; otherwise a fresh or reset player starts preparing.
     */
    private void audioPlaybackButtonTapped() {
        if (this.audioPlayer == null) {
            this.audioPlayer = new MediaPlayer();
            this.audioPlayer.setOnErrorListener(this);
            this.audioPlayer.setOnCompletionListener(this);
            this.audioPlayer.setOnPreparedListener(this);
        }

        if (this.audioPlayer.isPlaying()) {
            this.stopAudioPlayback();
        } else if (this.audioButtonResourceID == R.drawable.ic_av_pause) {
            this.resetAudioPlayer();
        } else {
            this.startAudioPlayback();
        }
    }

    public void shareButtonTapped() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format("You've gotta see the %s!", this.exhibitItem.getName()));
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
    }

    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // The last argument makes the dialog cancelable. Back then dismisses it, but preparation
        // keeps going and playback still starts.
        this.progressDialog = ProgressDialog.show(this, null, "Loading...", true, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // hasAudio is a Boolean and is unboxed here, so it must have been set by
        // updateExhibitMedia before the menu is built.
        if (hasAudio == true) {
            MenuItem audioItem = menu.add(Menu.NONE, audioButtonId, Menu.NONE, "Play Audio");
            audioItem.setIcon(this.audioButtonResourceID);
            audioItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem shareItem = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == shareButtonId) {
            this.shareButtonTapped();
        } else if (id == audioButtonId) {
            this.audioPlaybackButtonTapped();
        } else if (id == android.R.id.home) {
            this.finish();
        }

        // Every selection is still passed to the superclass after it is handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every link the page navigates to opens through an ACTION_VIEW intent, and returning true
     * stops the WebView itself from loading it. The initial loadDataWithBaseURL content does not
     * pass through here.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            ExhibitItemActivity.this.startActivity(i);
            return true;
        }
    }
}
