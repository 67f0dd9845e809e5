/*
 * Shows one directory store, passed in the launching intent, as a banner, today's hours, favorite,
 * map and call buttons, promotions, a description and social links. onCreate reads the store and
 * the plans flag, sets up the action bar and calls loadStoreFeatures. That method builds the views
 * at once, or first fetches the Banner and SocialMedia flags over Volley and builds them in either
 * callback through setup. Every clickable view shares onClick, which dispatches on an Integer tag;
 * promotion and social buttons also carry a view id that identifies their item. Map and social
 * taps replace the application's current module, and onResume puts this screen's config back.
 */
package com.caldara.tapwrench;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.StoreDirectoryPromotion;
import com.caldara.tapwrench.models.StoreDirectoryStore;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ImageUtil;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and used only for the plans request.
     */
    private RequestQueue mRequestQueue;
    /**
     * Every view builder reads this store, and the map button passes it on to the map screen.
     */
    private StoreDirectoryStore store;
    /**
     * Taken in onCreate, before any tap here replaces the current module; onResume restores it.
     */
    public ModuleConfig config;

    /**
     * Both flags start true in loadStoreFeatures and change only if the plans response holds them;
     * showBanner gates the banner and showSocial every social link except Web.
     */
    private Boolean showBanner;
    private Boolean showSocial;
    /**
     * getBoolean yields false when the extra is missing, so plans are fetched only when the caller
     * sets it to true.
     */
    private Boolean plansEnabled;
    /**
     * Holds at most one dialog; showProgressDialog dismisses the previous one before it replaces
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Each constant's ordinal becomes the social button's view id, and socialLinkTapped compares
     * that id against the same ordinals.
     */
    private enum SocialButtonType {
        WEB,
        FACEBOOK,
        INSTAGRAM,
        TWITTER
    }
    /**
     * onClick compares tags with these boxed values using ==, which matches because small values
     * autobox to the same cached Integer instances.
     */
    private final Integer BUTTON_TYPE_PROMOTION = 0;
    private final Integer BUTTON_TYPE_SOCIAL = 1;
    private final Integer BUTTON_TYPE_MAP = 2;
    private final Integer BUTTON_TYPE_CALL = 3;
    private final Integer BUTTON_TYPE_FAV = 4;

    private final String PLANS_ENABLED = "PLANS_ENABLED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_directory_store);

        config = TapWrenchApplication.getInstance().getCurrentModule();
        mRequestQueue = Volley.newRequestQueue(this);

        // Requires extras that hold a SELECTED_STORE parcelable; store.name is read two lines
        // later.
        this.store = getIntent().getExtras().getParcelable(Parcels.SELECTED_STORE.toString());
        this.plansEnabled = getIntent().getExtras().getBoolean(PLANS_ENABLED);



        // Loads the configuration before getBarColor and the later site URL, site ID and API key
        // reads.
        AppConfig.load(this);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(this.store.name);
        bar.setBackgroundDrawable(new ColorDrawable(AppConfig.getBarColor()));

        loadStoreFeatures();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locale.US fixes formatting; a store named "Cafe" is tracked as "Store Detail - Cafe".
        String viewName = String.format(Locale.US, "Store Detail - %s", this.store.name);
        AppConfig.trackView(this, viewName);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, so the banner reflects showBanner as it stands at
        // that moment, which may be before the plans response arrives.
        updateBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, so it does not stay
        // tied to a dead window.
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.config != null) {
            TapWrenchApplication.getInstance().currentModule = this.config;
        }
    }

    //region Initial Setup

    private void setup() {
        updateDataBar();
        updatePromotions();
        updateDescription();
        updateSocialLinks();
        dismissProgressDialog();
    }

    /**
     * Chooses the first non-empty name among storeLogo and storeImage, and otherwise uses image as
     * it is, even if that is empty or null.
     */
    private void loadPromotionImage(RelativeLayout item, StoreDirectoryPromotion promotion) {

        Context context = getApplicationContext();

        ImageView promotionImageView = (ImageView) item.findViewById(R.id.promotionImage);

        if (promotionImageView != null) {

            String imageName;

            if (promotion.storeLogo != null && !promotion.storeLogo.equals(""))
                imageName = promotion.storeLogo;
            else if (promotion.storeImage != null && !promotion.storeImage.equals(""))
                imageName = promotion.storeImage;
            else
                imageName = promotion.image;

            // With site ID 7 and the name "logo.png", this yields "<site
            // URL>/assets/7/2_logo.png".
            String imageUrl = String.format(Locale.US, "%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), imageName);

            Log.v("PROMOTION", String.format("Loading image from %s", imageUrl));

            // Picasso loads the image asynchronously and crops it to a circle before setting it on
            // the view.
            Picasso.with(context).load(imageUrl)
                    .transform(new ImageUtil.CircleTransformation())
                    .into(promotionImageView);
        }
    }

    private void loadStoreFeatures() {

        showProgressDialog();
        // These defaults apply when plans are disabled or the request fails, so the store's
        // content then shows in full.
        showBanner = true;
        showSocial = true;

        if (!plansEnabled) {
            setup();
        }
        else {
            Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // getBoolean throws when a key is missing or not a boolean; a Banner value
                    // read before the throw stays set while showSocial keeps true, and setup still
                    // runs.
                    try {
                        showBanner = response.getBoolean("Banner");
                        showSocial = response.getBoolean("SocialMedia");
                    }
                    catch (JSONException ex) {
                    }
                    setup();
                }
            };

            // On a network or HTTP error, setup runs with both flags still true.
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setup();
                }
            };

            String siteUrl = AppConfig.getSiteURL();
            // The ID is read as an int and widened to long for the %d placeholder.
            long pagePartId = this.config.pagePartID.intValue();
            String apiKey = AppConfig.getAPIKey();

            // With page part ID 12, this requests "<site
            // URL>/shopkit/api/directories/12/plans?api_key=<key>".
            String url = String.format(Locale.US, "%s/shopkit/api/directories/%d/plans?api_key=%s", siteUrl, pagePartId, apiKey);

            Log.v("LOADING", url);

            // Replaces the dialog opened at the top of this method with a new one; setup dismisses
            // whichever is current.
            showProgressDialog();

            // A null body makes this a GET, and Volley delivers both callbacks on the main thread,
            // where setup can touch views.
            mRequestQueue.add(new JsonObjectRequest(url, null, success, error));
        }
    }

    /**
     * Banner images use the "12_" asset prefix; with no store image or with showBanner false, the
     * view is set to GONE and takes no space.
     */
    private void updateBanner() {

        ImageView banner = (ImageView) findViewById(R.id.bannerImageView);
        if (this.store.image != null && showBanner) {
            String imageUrl = String.format(Locale.US, "%s/assets/%d/12_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), this.store.image);
            Picasso.with(this).load(imageUrl)
                    .fit().centerCrop()
                    .into(banner);
            banner.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void updateDataBar() {

        TextView hours = (TextView)findViewById(R.id.databarTodaysHours);
        hours.setText(this.store.hoursForToday());

        ImageButton favButton = (ImageButton)findViewById(R.id.favButton);
        favButton.setTag(BUTTON_TYPE_FAV);
        favButton.setOnClickListener(this);
        // Only the "on" icon is set here; otherwise the button keeps its layout image, and
        // favButtonTapped switches between the two later.
        if (this.store.isFavorite(this))
            favButton.setImageResource(R.drawable.directory_favorite_on);

        ImageButton mapButton = (ImageButton)findViewById(R.id.mapButton);
        mapButton.setTag(BUTTON_TYPE_MAP);
        mapButton.setOnClickListener(this);

        ImageButton phoneButton = (ImageButton)findViewById(R.id.phoneButton);
        phoneButton.setTag(BUTTON_TYPE_CALL);
        phoneButton.setOnClickListener(this);
    }

    private void updatePromotions() {
        final RelativeLayout promotionsContainer = (RelativeLayout)findViewById(R.id.promotionsContainer);

        if (this.store.promotions.size() == 0) {
            promotionsContainer.setVisibility(View.GONE);
        }
        else {
            LayoutInflater inflater = getLayoutInflater();

            // Converts 70 dp to pixels for each row; at a display density of 2.0 a row is 140 px
            // tall.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

            final LinearLayout promotionsList = (LinearLayout)findViewById(R.id.promotions);
            // Clearing first keeps rows from being duplicated if this runs more than once.
            promotionsList.removeAllViews();

            for (StoreDirectoryPromotion promotion : this.store.promotions) {

                // Inflating with a null parent means the row takes its size from the params passed
                // to addView below.
                RelativeLayout promotionItem = (RelativeLayout) inflater.inflate(R.layout.store_directory_home_promotion, null);

                ImageButton button = (ImageButton)promotionItem.findViewById(R.id.promotionButton);
                button.setTag(BUTTON_TYPE_PROMOTION);
                // Replaces the button's layout id with the promotion id, which
                // promotionButtonTapped uses to look the promotion up again.
                button.setId((int)promotion.getId());
                button.setOnClickListener(this);

                ((TextView)promotionItem.findViewById(R.id.promotionHeader)).setText(promotion.storeName);
                ((TextView)promotionItem.findViewById(R.id.promotionName)).setText(promotion.title);

                loadPromotionImage(promotionItem, promotion);
                promotionsList.addView(promotionItem, params);
            }
        }
    }

    private void updateDescription() {

        TextView description = (TextView)findViewById(R.id.txtStoreDescription);

        // Only an empty description hides the view.
        if (!"".equals(this.store.description))
            description.setText(this.store.description);
        else
            description.setVisibility(View.GONE);
    }

    private RelativeLayout createSocialLink(SocialButtonType socialType) {

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout socialItem = (RelativeLayout) inflater.inflate(R.layout.store_social_link, null);

        ImageView socialImageView = (ImageView) socialItem.findViewById(R.id.socialImage);
        TextView socialName = (TextView) socialItem.findViewById(R.id.socialName);

        Button button = (Button)socialItem.findViewById(R.id.socialButton);
        button.setTag(BUTTON_TYPE_SOCIAL);
        button.setId(socialType.ordinal());
        button.setOnClickListener(this);

        String title = "";
        // Every enum value sets both values below, so these starting values are never shown.
        int drawableID = 0;

        if (socialType == SocialButtonType.WEB) {
            title = "Web";
            drawableID = R.drawable.directory_web;
        }
        else if (socialType == SocialButtonType.FACEBOOK) {
            title = "Facebook";
            drawableID = R.drawable.directory_facebook;
        }
        else if (socialType == SocialButtonType.INSTAGRAM) {
            title = "Instagram";
            drawableID = R.drawable.directory_instagram;
        }
        else if (socialType == SocialButtonType.TWITTER) {
            title = "Twitter";
            drawableID = R.drawable.directory_twitter;
        }

        socialImageView.setImageResource(drawableID);
        socialName.setText(title);

        return socialItem;
    }

    /**
     * The container hides only when hasSocial is false; if every item fails its check, it stays
     * visible but empty.
     */
    private void updateSocialLinks() {

        LinearLayout socialLinks = (LinearLayout)findViewById(R.id.socialItems);

        if (this.store.hasSocial()) {

            socialLinks.removeAllViews();
            // Converts 51 dp to pixels, for example 102 px at a display density of 2.0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

            // The Web link does not depend on showSocial; the other three links need both store
            // data and the plan flag.
            if (this.store.hasWeb()) {
                RelativeLayout socialItem = createSocialLink(SocialButtonType.WEB);
                socialLinks.addView(socialItem, params);
            }

            if (this.store.hasFacebook() && showSocial) {
                RelativeLayout socialItem = createSocialLink(SocialButtonType.FACEBOOK);
                socialLinks.addView(socialItem, params);
            }

            if (this.store.hasInstagram() && showSocial) {
                RelativeLayout socialItem = createSocialLink(SocialButtonType.INSTAGRAM);
                socialLinks.addView(socialItem, params);
            }

            if (this.store.hasTwitter() && showSocial) {
                RelativeLayout socialItem = createSocialLink(SocialButtonType.TWITTER);
                socialLinks.addView(socialItem, params);
            }
        }
        else {
            socialLinks.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Navigation and Actions

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes the activity, and the item is still passed to the superclass.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View target) {

        // Each listener registered here sets an Integer tag first, so the cast holds for every
        // view that reaches this method.
        Integer buttonType = (Integer)target.getTag();
        if (buttonType == BUTTON_TYPE_PROMOTION)
            promotionButtonTapped((ImageButton)target);
        else if (buttonType == BUTTON_TYPE_SOCIAL)
            socialLinkTapped((Button)target);
        else if (buttonType == BUTTON_TYPE_MAP)
            mapButtonTapped(target);
        else if (buttonType == BUTTON_TYPE_CALL)
            phoneButtonTapped();
        else if (buttonType == BUTTON_TYPE_FAV)
            favButtonTapped();
    }

    private void favButtonTapped() {

        ImageButton favButton = (ImageButton)findViewById(R.id.favButton);

        // Toggles the favorite and keeps the icon in step; the log re-reads the stored state after
        // the change.
        if (this.store.isFavorite(this)) {
            this.store.removeFromFavorites(this);
            favButton.setImageResource(R.drawable.directory_favorite);
        }
        else {
            this.store.addToFavorites(this);
            favButton.setImageResource(R.drawable.directory_favorite_on);
        }
        Log.v("FAVORITE", (this.store.isFavorite(this)) ? "YES" : "NO");
    }

    private void mapButtonTapped(View btn) {
        // The module's MapKind option names the map module type; its first config becomes the
        // current module before the map opens, and an empty list makes the tap do nothing.
        String mapType = (String) this.config.getOption("MapKind");
        ArrayList<ModuleConfig> modules = AppConfig.getAllModuleConfigFor(mapType);
        if (modules.size() != 0)
        {
            ModuleConfig mapConfig = modules.get(0);
            TapWrenchApplication.getInstance().currentModule = mapConfig;

            Intent intent = new Intent(this, StoreDirectoryMapActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_STORE.toString(), this.store);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    public void phoneButtonTapped()
    {
        String phone = this.store.phone;

        if (phone == null) {
            showAlert("Sorry - no phone number available.");
        }
        else
        {
            // Asks before calling; ACTION_CALL dials at once and needs the CALL_PHONE permission.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //** do nothing right now
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle("Call " + phone + "?");
            dialog.setMessage("Are you sure you want to call?");
            dialog.show();
        }
    }

    private void promotionButtonTapped(ImageButton btn) {
        Log.v("PROMOTION", Integer.toString(btn.getId()));
        // Looks the promotion up by the id set on the button in updatePromotions; if nothing
        // matches, the tap does nothing.
        StoreDirectoryPromotion promotion = this.store.getPromotionById(btn.getId());

        if (promotion != null)
        {
            Intent intent = new Intent(this, StorePromotionDetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_PROMOTION.toString(), promotion);

            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    private void socialLinkTapped(Button btn) {
        Log.v("SOCIAL", Integer.toString(btn.getId()));

        // Recovers the enum ordinal stored as the view id in createSocialLink, so a Facebook link
        // carries 1 here.
        int socialType = btn.getId();

        String url = "";
        String title = "";

        if (socialType == SocialButtonType.WEB.ordinal()) {
            url = store.url;
            title = store.name;
        }
        else if (socialType == SocialButtonType.FACEBOOK.ordinal()) {
            url = store.getFacebookUrl();
            title = "Facebook";
        }
        else if (socialType == SocialButtonType.INSTAGRAM.ordinal()) {
            url = store.getInstagramUrl();
            title = "Instagram";
        }
        else if (socialType == SocialButtonType.TWITTER.ordinal()) {
            url = store.getTwitterUrl();
            title = "Twitter";
        }

        // Builds a PAGE module titled after the link and makes it the current module, so the web
        // screen reads it; onResume restores this screen's config afterwards.
        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("Kind", "PAGE");
        conf.put("Title", title);
        ModuleConfig webConfig = new ModuleConfig(conf);

        TapWrenchApplication.getInstance().setCurrentModule(webConfig);

        // With an empty URL no page opens, but the current module has already been replaced.
        if (!"".equals(url)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebFragment.OPTIONS.TITLE.toString(), title);
            intent.putExtra(WebFragment.OPTIONS.URL.toString(), url);
            startActivity(intent);
        }
    }

    //endregion

    //region Helpers

    protected void showAlert(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Centers the toast instead of using its default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void dismissProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Indeterminate and not cancelable, so the user cannot close it with Back; only the
        // dismiss calls here close it.
        progressDialog = ProgressDialog.show(this, null, "Loading...", true, false);
    }

    //endregion
}
