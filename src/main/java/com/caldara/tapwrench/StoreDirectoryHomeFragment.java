/*
 * Shows a store directory's home screen: a banner, a data bar with today's hours plus map and call
 * buttons, and up to three featured promotions, featured stores and upcoming events. Once the
 * activity exists, onActivityCreated fetches the directory details. Each Volley callback, whether
 * it succeeds or fails, starts the next request in a fixed chain: details, then promotions, then
 * stores (unless hidden), then events. Each step shows the shared progress dialog, and the events
 * step dismisses it. Rows carry a type tag and an id, so the single onClick can route a tap to the
 * matching detail activity, the map or a phone call.
 */
package com.caldara.tapwrench;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.StoreDirectory;
import com.caldara.tapwrench.models.StoreDirectoryPromotion;
import com.caldara.tapwrench.models.StoreDirectoryStore;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.EventsModuleConfig;
import com.caldara.tapwrench.util.ImageUtil;
import com.caldara.tapwrench.util.LocationsMapModuleConfig;
import com.caldara.tapwrench.util.ModuleConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDirectoryHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Module settings used by onActivityCreated and every load method. It must be assigned before
     * the fragment reaches onActivityCreated, which dereferences it directly.
     */
    public ModuleConfig config;
    /**
     * Read from the "HideDataBar" config entry, false when absent. It is unboxed in updateDataBar,
     * so it has to be set before the details response arrives, which onActivityCreated does before
     * starting any request.
     */
    public Boolean hideDataBar;
    /**
     * Read from "HideStores", false when absent. When true, loadFeaturedStores skips its request
     * and hides the stores section.
     */
    public Boolean hideStores;
    /**
     * Replaced by each successful details response. Promotions and stores are appended to its
     * lists, and the tap handlers look items up in it by id.
     */
    public StoreDirectory directory;
    /**
     * Rebuilt empty at the start of each loadEvents call and filled only with non-private events.
     * An event button's view id is its index in this list.
     */
    public ArrayList<Event> events;
    public String url;

    // View tags telling onClick which kind of button was tapped
    private final Integer BUTTON_TYPE_PROMOTION = 0;
    private final Integer BUTTON_TYPE_EVENT = 1;
    private final Integer BUTTON_TYPE_MAP = 2;
    private final Integer BUTTON_TYPE_CALL = 3;
    private final Integer BUTTON_TYPE_STORE = 4;

    /**
     * One queue per fragment, created in onActivityCreated. onDestroy cancels everything still in
     * it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Shared by every step of the load chain. showProgressDialog replaces it and
     * dismissProgressDialog closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Menu item id for Refresh, matched again in onOptionsItemSelected.
     */
    private final Integer refreshButtonId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. Views are looked up later through the activity, starting in
        // onActivityCreated.
        return inflater.inflate(R.layout.store_directory_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Refresh item never appears.
        setHasOptionsMenu(true);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        // A missing key gives false. A present value is cast, so a non-Boolean entry throws
        // ClassCastException here.
        hideDataBar = (config.config.get("HideDataBar") == null) ? false : (Boolean) config.config.get("HideDataBar");
        hideStores = (config.config.get("HideStores") == null) ? false : (Boolean)config.config.get("HideStores");
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(config.title);
        // The banner comes from a local drawable, so it is set without waiting for the network
        // while loadDirectory starts the request chain.
        loadBanner();
        loadDirectory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locale.US keeps the tracked view name the same whatever the device language is.
        String viewName = String.format(Locale.US, "Store Directory - %s", config.title);
        AppConfig.trackView(getActivity(), viewName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // A response still on its way would arrive with no activity.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private void loadDirectory() {
        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // A new StoreDirectory replaces any earlier one. After a successful refresh,
                // promotions and stores are therefore appended to the fresh object rather than the
                // old one.
                directory = new StoreDirectory(obj);
                // The data bar needs the directory for today's hours, so it is filled only on
                // success.
                updateDataBar();
                loadFeaturedPromotions();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
                // The promotions and stores that follow still need a directory to go into.
                if (directory == null)
                    directory = new StoreDirectory();
                // A failure still continues the chain, so promotions, stores and events are tried
                // even when the details could not be loaded.
                loadFeaturedPromotions();
            }
        };

        String siteUrl = AppConfig.getSiteURL();
        long pagePartId = config.pagePartID;
        String apiKey = AppConfig.getAPIKey();
        // For example, pagePartID 42 gives
        // "<site>/shopkit/api/directories/42/details?api_key=<key>&merged=1". Locale.US keeps the
        // %d digits ASCII.
        String url = String.format(Locale.US, "%s/shopkit/api/directories/%d/details?api_key=%s&merged=1", siteUrl, pagePartId, apiKey);
        // Log the URL without the API key
        Log.v("LOADING", url.split("api_key=")[0]);

        // Replaces any dialog still showing, so repeated refreshes do not stack dialogs.
        showProgressDialog();

        JsonObjectRequest request = new JsonObjectRequest(url, null, success, error);
        mRequestQueue.add(request);
    }

    private void loadEvents() {
        // Reset first, so a refresh does not keep events from the previous load.
        events = new ArrayList<Event>();
        ArrayList<ModuleConfig> configs = AppConfig.getAllModuleConfigFor("EVENTS");

        // Only the first EVENTS module is used. With none, the else branch hides the events
        // section and ends the chain.
        if (configs.size() > 0) {
            EventsModuleConfig eventsConfig = new EventsModuleConfig(configs.get(0).config);

            Response.Listener<JSONArray> success = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray obj) {
                    for (int i = 0; i < obj.length(); i++) {
                        try {
                            JSONObject eventData = obj.getJSONObject(i);
                            Event event = new Event(eventData);
                            // Private events are dropped, so the list and the button indices cover
                            // only public ones.
                            if (!event.isPrivate) {
                                events.add(event);
                            }
                        } catch (JSONException e) {
                            Log.v("[ERROR - Events]", e.getMessage());
                            Log.v("[ERROR - Events]", e.getStackTrace().toString());
                        }
                    }

                    // Events are the last step of the chain, so the dialog is dismissed here on
                    // success, just as in the error listener.
                    updateEvents();
                    dismissProgressDialog();
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showAlert("Sorry, we're having a problem retrieving events. Please refresh to try again.");
                    dismissProgressDialog();
                }
            };

            String siteUrl = AppConfig.getSiteURL();
            String apiBase = AppConfig.getAPIBase();
            String apiKey = AppConfig.getAPIKey();
            long calendarId = eventsConfig.pagePartID;
            long numDays = eventsConfig.numOfDays;
            // The site URL and API base are joined directly. With calendar 7 and 14 days, the rest
            // reads "/calendars/7/events.json?api_key=<key>&days=14".
            String eventsUrl = String.format(Locale.US, "%s%s/calendars/%d/events.json?api_key=%s&days=%d", siteUrl, apiBase, calendarId, apiKey, numDays);
            // Log the URL without the API key
            Log.v("EVENTS", eventsUrl.split("api_key=")[0]);

            JsonArrayRequest request = new JsonArrayRequest(eventsUrl, success, error);
            mRequestQueue.add(request);
        } else {
            ((RelativeLayout)getActivity().findViewById(R.id.eventsContainer)).setVisibility(View.GONE);
            // The chain ends here because no events request will run.
            dismissProgressDialog();
        }
    }

    private void loadFeaturedPromotions() {
        Response.Listener<JSONArray> success = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray objs) {
                for (int i = 0; i < objs.length(); i++) {
                    JSONObject obj;
                    try {
                        obj = objs.getJSONObject(i);
                    } catch (JSONException e) {
                        // An element that is not an object is skipped rather than failing the
                        // whole list.
                        continue;
                    }
                    StoreDirectoryPromotion promotion = new StoreDirectoryPromotion(obj);
                    // Only promotions that report themselves available are kept, on top of the
                    // available=true filter in the request.
                    if (promotion.isAvailable) {
                        // Appended, not replaced, so the list grows from whatever the current
                        // directory already holds.
                        directory.promotions.add(promotion);
                    }
                }
                updatePromotions();
                // Stores load only after promotions, on success or failure, so one request is in
                // flight at a time.
                loadFeaturedStores();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
                loadFeaturedStores();
            }
        };

        String siteUrl = AppConfig.getSiteURL();
        long pagePartId = config.pagePartID;
        String apiKey = AppConfig.getAPIKey();
        // Asks for at most three promoted, available promotions, matching the three rows
        // updatePromotions draws.
        String url = String.format(Locale.US, "%s/shopkit/api/directories/%d/promotions?promoted=true&available=true&limit=3&api_key=%s", siteUrl, pagePartId, apiKey);
        // Log the URL without the API key
        Log.v("LOADING", url.split("api_key=")[0]);

        showProgressDialog();

        JsonArrayRequest request = new JsonArrayRequest(url, success, error);
        mRequestQueue.add(request);
    }

    private void loadFeaturedStores() {
        // With stores hidden, no request is made and the chain moves straight on to events.
        if (hideStores) {
            ((RelativeLayout)getActivity().findViewById(R.id.storesContainer)).setVisibility(View.GONE);
            loadEvents();
        } else {
            Response.Listener<JSONArray> success = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray objs) {
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject obj;
                        try {
                            obj = objs.getJSONObject(i);
                        } catch (JSONException e) {
                            continue;
                        }
                        if (obj != null) {
                            StoreDirectoryStore store = new StoreDirectoryStore(obj);
                            directory.stores.add(store);
                        }
                    }
                    updateFeaturedStores();
                    // Events follow whether or not the stores loaded, so the chain always reaches
                    // its dialog-dismissing step.
                    loadEvents();
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showAlert("Sorry, we're having a problem updating. Please refresh to try again.");
                    loadEvents();
                }
            };

            String siteUrl = AppConfig.getSiteURL();
            long pagePartId = config.pagePartID;
            String apiKey = AppConfig.getAPIKey();
            // Asks for at most three featured stores, matching the row cap in
            // updateFeaturedStores.
            String url = String.format(Locale.US, "%s/shopkit/api/directories/%d/featured?limit=3&api_key=%s", siteUrl, pagePartId, apiKey);
            // Log the URL without the API key
            Log.v("LOADING", url.split("api_key=")[0]);

            showProgressDialog();

            JsonArrayRequest request = new JsonArrayRequest(url, success, error);
            mRequestQueue.add(request);
        }
    }

    private void loadBanner() {
        ImageView bannerView = (ImageView)getActivity().findViewById(R.id.bannerImageView);
        String bannerResource = config.getBanner();

        // An empty banner name hides the whole banner container.
        if (!bannerResource.equals("")) {
            // getIdentifier returns 0 when no drawable has that name. In that case nothing is
            // loaded, but the container stays visible.
            int drawableId = getResources().getIdentifier(bannerResource, "drawable", getActivity().getPackageName());
            if (drawableId > 0)
                Picasso.with(getActivity()).load(drawableId).fit().centerCrop().into(bannerView);
        }
        else {
            getActivity().findViewById(R.id.bannerContainer).setVisibility(View.GONE);
        }
    }

    private void loadPromotionImage(RelativeLayout item, StoreDirectoryPromotion promotion) {
        Context context = getActivity().getApplicationContext();
        ImageView promotionImageView = (ImageView) item.findViewById(R.id.promotionImage);

        if (promotionImageView != null) {
            String imageName;
            // Picks the first non-empty value among the store logo, the store image and then the
            // promotion's own image. The last is used even when it is empty or null.
            if (promotion.storeLogo != null && !promotion.storeLogo.equals(""))
                imageName = promotion.storeLogo;
            else if (promotion.storeImage != null && !promotion.storeImage.equals(""))
                imageName = promotion.storeImage;
            else
                imageName = promotion.image;

            // For example, site ID 5 and image "logo.png" give "<site>/assets/5/2_logo.png". The
            // "2_" prefix is fixed here.
            String imageUrl = String.format(Locale.US, "%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), imageName);
            Log.v("PROMOTION", String.format("Loading image from %s", imageUrl));
            Picasso.with(context).load(imageUrl).transform(new ImageUtil.CircleTransformation()).into(promotionImageView);
        }
    }

    private void loadStoreImage(RelativeLayout item, StoreDirectoryStore store) {
        Context context = getActivity().getApplicationContext();
        ImageView storeImageView = (ImageView) item.findViewById(R.id.storeImage);

        if (storeImageView != null) {
            // Unlike promotions, stores have no further fallback. With no logo or image, nothing
            // is loaded and the view stays as inflated.
            String imageName = "";
            if (store.logo != null && !store.logo.equals(""))
                imageName = store.logo;
            else if (store.image != null && !store.image.equals(""))
                imageName = store.image;

            if (!imageName.equals("")) {
                String imageUrl = String.format(Locale.US, "%s/assets/%d/2_%s", AppConfig.getSiteURL(), AppConfig.getSiteID(), imageName);
                Log.v("STORE", String.format("Loading image from %s", imageUrl));
                Picasso.with(context).load(imageUrl).transform(new ImageUtil.CircleTransformation()).into(storeImageView);
            }
        }
    }

    private void updateDataBar() {
        // Hiding the bar does not stop the rest of this method, so hours and buttons are still set
        // on the hidden views.
        if (hideDataBar)
            ((RelativeLayout)getActivity().findViewById(R.id.directoryDatabar)).setVisibility(View.GONE);

        ImageView dbBoxes = (ImageView) getActivity().findViewById(R.id.databarBoxes);
        dbBoxes.setImageResource(R.drawable.directory_databar_boxes);

        ImageButton favButton = (ImageButton) getActivity().findViewById(R.id.favButton);
        // The favourite button is always hidden on this screen.
        favButton.setVisibility(View.GONE);

        TextView hours = (TextView) getActivity().findViewById(R.id.databarTodaysHours);
        // The only caller is loadDirectory's success listener, so the directory here is the one
        // just built from the response.
        hours.setText(directory.hoursForToday());

        ImageButton mapButton = (ImageButton) getActivity().findViewById(R.id.mapButton);
        // onClick dispatches on the tag, because the shared listener alone does not identify the
        // button.
        mapButton.setTag(BUTTON_TYPE_MAP);
        mapButton.setOnClickListener(this);

        ImageButton phoneButton = (ImageButton) getActivity().findViewById(R.id.phoneButton);
        phoneButton.setTag(BUTTON_TYPE_CALL);
        phoneButton.setOnClickListener(this);
    }

    private void updateEvents() {
        RelativeLayout eventsContainer = (RelativeLayout) getActivity().findViewById(R.id.eventsContainer);
        if (events.size() == 0) {
            eventsContainer.setVisibility(View.GONE);
        } else {
            eventsContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            LinearLayout eventsList = (LinearLayout) getActivity().findViewById(R.id.events);
            eventsList.removeAllViews();

            float density = getActivity().getResources().getDisplayMetrics().density;
            // The width in pixels as measured when the events response arrives.
            int availableSpace = eventsList.getMeasuredWidth();
            // Converts the list width to dp and takes a third for three side-by-side items. For
            // example, 1080 px at density 3 is 360 dp, giving 120 dp per item, which
            // applyDimension below turns back into 360 px.
            float itemWidth = (availableSpace / density) / 3;
            // Each item has a fixed height of 120 dp, converted to pixels.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidth, getResources().getDisplayMetrics());
            // One params object is shared by every item added in the loop.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            // Caps the row at three: 2 events give 2 items, and 5 events give 3.
            int count = (events.size() < 4) ? events.size() : 3;

            for (int i = 0; i < count; i++) {
                Event event = events.get(i);
                RelativeLayout eventItem = (RelativeLayout) inflater.inflate(R.layout.store_directory_home_event, null);
                eventItem.setLayoutParams(params);
                eventItem.requestLayout();

                TextView eventDayText = (TextView) eventItem.findViewById(R.id.eventDayText);
                eventDayText.setText(event.getStartDay());

                TextView eventTimeText = (TextView) eventItem.findViewById(R.id.eventTimeText);
                eventTimeText.setText(event.getStartEndTime());

                TextView eventNameText = (TextView) eventItem.findViewById(R.id.eventNameText);
                eventNameText.setText(event.getSubject());

                // The button id is the event's index in the events list
                Button button = (Button) eventItem.findViewById(R.id.eventButton);
                button.setTag(BUTTON_TYPE_EVENT);
                // Replaces the layout's view id with the list index, so eventButtonTapped can call
                // events.get(id). The index holds only until events is rebuilt.
                button.setId(i);
                button.setOnClickListener(this);

                eventsList.addView(eventItem, params);
            }
        }
    }

    private void updatePromotions() {
        RelativeLayout promotionsContainer = (RelativeLayout) getActivity().findViewById(R.id.promotionsContainer);
        if (directory.promotions.size() == 0) {
            promotionsContainer.setVisibility(View.GONE);
        } else {
            promotionsContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Each promotion row is 70 dp tall and as wide as its parent.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            LinearLayout promotionsList = (LinearLayout) getActivity().findViewById(R.id.promotions);
            // Cleared first, so a refresh replaces the rows instead of adding more.
            promotionsList.removeAllViews();

            // At most three rows, the same cap used for events and stores.
            int count = (directory.promotions.size() < 4) ? directory.promotions.size() : 3;
            for (int i = 0; i < count; i++) {
                StoreDirectoryPromotion promotion = directory.promotions.get(i);
                RelativeLayout promotionItem = (RelativeLayout) inflater.inflate(R.layout.store_directory_home_promotion, null);

                ImageButton button = (ImageButton) promotionItem.findViewById(R.id.promotionButton);
                button.setTag(BUTTON_TYPE_PROMOTION);
                // The promotion id, cast to int, becomes the view id. promotionButtonTapped passes
                // it back to directory.getPromotionById.
                button.setId((int) promotion.getId());
                button.setOnClickListener(this);

                TextView promotionHeader = (TextView) promotionItem.findViewById(R.id.promotionHeader);
                promotionHeader.setText(promotion.storeName);

                TextView promotionName = (TextView) promotionItem.findViewById(R.id.promotionName);
                promotionName.setText(promotion.title);

                loadPromotionImage(promotionItem, promotion);
                promotionsList.addView(promotionItem, params);
            }
        }
    }

    private void updateFeaturedStores() {
        RelativeLayout storesContainer = (RelativeLayout) getActivity().findViewById(R.id.storesContainer);
        if (directory.stores.size() == 0) {
            storesContainer.setVisibility(View.GONE);
        } else {
            storesContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            LinearLayout storesList = (LinearLayout) getActivity().findViewById(R.id.stores);
            // Cleared first, so a refresh replaces the rows instead of adding more.
            storesList.removeAllViews();

            int count = (directory.stores.size() < 4) ? directory.stores.size() : 3;
            for (int i = 0; i < count; i++) {
                StoreDirectoryStore store = directory.stores.get(i);
                RelativeLayout storeItem = (RelativeLayout) inflater.inflate(R.layout.store_directory_home_store, null);

                ImageButton button = (ImageButton) storeItem.findViewById(R.id.storeButton);
                button.setTag(BUTTON_TYPE_STORE);
                // Uses the same id scheme as promotions, resolved by directory.getStoreById.
                button.setId((int) store.getId());
                button.setOnClickListener(this);

                TextView storeName = (TextView) storeItem.findViewById(R.id.storeName);
                storeName.setText(store.name);

                TextView storeDescription = (TextView) storeItem.findViewById(R.id.storeDescription);
                storeDescription.setText(store.description);

                loadStoreImage(storeItem, store);
                storesList.addView(storeItem, params);
            }
        }
    }

    @Override
    public void onClick(View target) {
        // Every view given this listener carries one of the BUTTON_TYPE tags, and the tag decides
        // which cast and handler apply below.
        Integer buttonType = (Integer) target.getTag();
        // Both operands are Integer references, so == compares identity. It matches because each
        // tag is the same object stored in these fields. A view with no tag gives null, which
        // matches no branch.
        if (buttonType == BUTTON_TYPE_PROMOTION)
            promotionButtonTapped((ImageButton) target);
        else if (buttonType == BUTTON_TYPE_EVENT)
            eventButtonTapped((Button) target);
        else if (buttonType == BUTTON_TYPE_MAP)
            mapButtonTapped(target);
        else if (buttonType == BUTTON_TYPE_CALL)
            phoneButtonTapped();
        else if (buttonType == BUTTON_TYPE_STORE)
            storeButtonTapped((ImageButton) target);
    }

    private void eventButtonTapped(Button btn) {
        Log.v("EVENT", Integer.toString(btn.getId()));
        // The view id is the index assigned in updateEvents, so this reads the event that button
        // displayed.
        Event selectedEvent = events.get(btn.getId());

        if (selectedEvent != null) {
            Intent intent = new Intent(getActivity(), EventDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.EVENT.toString(), selectedEvent);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void mapButtonTapped(View btn) {
        GeographicMapLocation map = AppConfig.getMapConfig();
        // A map module config built from an empty map is given only a kind and the site name as
        // its title. It is set as the application's current module before MapViewActivity starts.
        LocationsMapModuleConfig mapConfig = new LocationsMapModuleConfig(new HashMap<>());
        mapConfig.kind = "LOCATIONS";
        mapConfig.title = AppConfig.getSiteName();

        TapWrenchApplication.getInstance().setCurrentModule(mapConfig);

        Intent intent = new Intent(getActivity(), MapViewActivity.class);
        Bundle bundle = new Bundle();
        // The site's map location from AppConfig travels to the map screen as a parcel.
        bundle.putParcelable(Parcels.MAP_LOCATION.toString(), map);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void phoneButtonTapped() {
        // The number comes from the "Phone" config entry. Without one, only a toast is shown.
        final String phone = (String) config.config.get("Phone");
        if (phone == null) {
            showAlert("Sorry - no phone number available.");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the CALL_PHONE permission. The dialog is the user's only
                    // confirmation.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                // "No" does nothing beyond the dialog's own dismissal.
                public void onClick(DialogInterface dialog, int id) {}
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle("Call " + phone + "?");
            dialog.setMessage("Are you sure you want to call?");
            dialog.show();
        }
    }

    private void promotionButtonTapped(ImageButton btn) {
        Log.v("PROMOTION", Integer.toString(btn.getId()));
        // The lookup uses the id set in updatePromotions. A null result makes the tap do nothing.
        StoreDirectoryPromotion promotion = directory.getPromotionById(btn.getId());

        if (promotion != null) {
            Intent intent = new Intent(getActivity(), StorePromotionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_PROMOTION.toString(), promotion);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void storeButtonTapped(ImageButton btn) {
        Log.v("STORE", Integer.toString(btn.getId()));
        // The lookup uses the id set in updateFeaturedStores. A null result makes the tap do
        // nothing.
        StoreDirectoryStore store = directory.getStoreById(btn.getId());

        if (store != null) {
            Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(Parcels.SELECTED_STORE.toString(), store);
            // The whole directory and its plansEnabled flag travel with the store, so the detail
            // screen receives them too.
            bundle.putParcelable(Parcels.STORE_DIRECTORY.toString(), directory);
            bundle.putBoolean("PLANS_ENABLED", directory.plansEnabled);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void showAlert(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        // A centred, short toast is used for every load failure and for the missing phone number.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem refreshItem = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
        refreshItem.setIcon(R.drawable.ic_action_refresh);
        // Always shown in the action bar rather than in the overflow menu.
        refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == refreshButtonId) {
            // Refresh reruns the whole chain, starting from the details request.
            loadDirectory();
        } else if (itemId == android.R.id.home) {
            // Up/home closes the hosting activity.
            getActivity().finish();
        }
        // The superclass result is returned whichever item was handled.
        return super.onOptionsItemSelected(item);
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was ever shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgressDialog() {
        // Dismissing first keeps at most one dialog on screen as the chain moves from step to
        // step.
        if (progressDialog != null)
            progressDialog.dismiss();
        // With no activity attached, no new dialog is created, and the field keeps the one just
        // dismissed.
        if (getActivity() != null)
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, false);
    }
}
