/*
 * Loads one remote image on a background thread and delivers it to a single target: an ImageView,
 * an ImageSwitcher, a slot in a caller-owned list, or nothing, in which case it only fills the
 * shared image cache. The constructor chosen decides the target, and onPostExecute checks the
 * targets in that order. doInBackground builds the image URL from the app config, the dimensions
 * and the file name passed to execute. It checks CacheUtil.imageCache before going to the network.
 * A context, when present, turns on HTTP caching and is passed to the download.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CacheUtil;
import com.caldara.tapwrench.util.NetworkUtil;

import java.util.List;

public class FetchImageTask extends AsyncTask<String, Void, Drawable> {

    private static final String TAG = "FetchImageTask";
    private ImageView imageView;
    private ImageSwitcher imageSwitcher;
    private List<Drawable> imageStore;
    private int imageStoreIndex;
    private ImageDimensions imageDimensions;
    private Drawable defaultImage;
    /**
     * Set for every ImageView target, and for a switcher only when useProgress is true; when null,
     * enableHttpCaching is skipped.
     */
    private Context context;
    /**
     * Set by doInBackground and read in onPostExecute for logging; it stays null if building the
     * URL fails.
     */
    private String thumbnailUrl;
    /**
     * Only the five-argument constructors can set it; it is dismissed once the result is
     * delivered.
     */
    private ProgressDialog progressDialog;

    public FetchImageTask(ImageView view, ImageDimensions dimensions, AssetManager assets, Boolean useProgress) {
        this(view, dimensions, assets, null, null);
        if(useProgress) {
            this.context = view.getContext();
        }
    }

    public FetchImageTask(ImageView view, ImageDimensions dimensions, AssetManager assets) {
        this(view, dimensions, assets, null, null);
    }

    public FetchImageTask(ImageView view, ImageDimensions dimensions, AssetManager assets, Drawable defaultImage,  ProgressDialog progressDialog) {
        this.imageView = view;
        this.imageDimensions = dimensions;
        this.defaultImage = defaultImage;
        this.progressDialog = progressDialog;
        this.context = view.getContext();

    }

    /**
     * onPostExecute writes into the caller's store. The index must lie within the list's size, or
     * set throws.
     */
    public FetchImageTask(List<Drawable> store, int index, ImageDimensions dimensions, AssetManager assets) {
        this.imageStore = store;
        this.imageStoreIndex = index;
        this.imageDimensions = dimensions;
    }

    public FetchImageTask(ImageDimensions dimensions, AssetManager assets) {
        this.imageDimensions = dimensions;
    }

    public FetchImageTask(ImageSwitcher view, ImageDimensions dimensions, AssetManager assets, Boolean useProgress) {
        this(view, dimensions, assets, null, null);
        if(useProgress) {
            this.context = view.getContext();
        }
    }

    public FetchImageTask(ImageSwitcher view, ImageDimensions dimensions, AssetManager assets, Drawable defaultImage,  ProgressDialog progressDialog) {
        this.imageSwitcher = view;
        this.imageDimensions = dimensions;
        this.defaultImage = defaultImage;
        this.progressDialog = progressDialog;
    }

    protected Drawable doInBackground(String... params) {
        Drawable thumbnail;

        try {
            String file = params[0];
            String siteUrl = AppConfig.getSiteURL();
            Long siteId = AppConfig.getSiteID();
            // With site id 7, dimensions.toInt() of 2 and file a.png, this gives <site
            // URL>/assets/7/2_a.png, so each size of a file has its own URL and cache key.
            this.thumbnailUrl = String.format("%s/assets/%d/%d_%s", siteUrl, siteId, this.imageDimensions.toInt(), file);
            Log.v("IMAGE", this.thumbnailUrl);
        }
        catch (Exception e){
            Log.v("ERROR", String.valueOf(e.getMessage()));
            return null;
        }

        // The cache is keyed by the full URL, so a hit skips the network entirely.
        if(CacheUtil.imageCache.containsKey(this.thumbnailUrl)) {
            thumbnail = CacheUtil.imageCache.get(this.thumbnailUrl);
        }
        else {
            if(this.context != null){
                NetworkUtil.enableHttpCaching(this.context);
            }
            thumbnail = NetworkUtil.getImage(this.thumbnailUrl, this.context);
            // Whatever getImage returned is cached under the URL, so later tasks for that URL
            // reuse it.
            CacheUtil.imageCache.put(this.thumbnailUrl, thumbnail);
        }
        return thumbnail;
    }

    /**
     * On a null image, an ImageView shows the default image or collapses to zero height. A
     * switcher keeps its previous image, and a store slot is set to null. A task with none of
     * these targets only fills the image cache.
     */
    protected void onPostExecute(Drawable image) {
        Log.v(TAG, String.format("Loaded image from %s: %s", this.thumbnailUrl, image));
        if(this.imageView != null) {
            if (image == null) {
                if (this.defaultImage != null) {
                    this.imageView.setImageDrawable(this.defaultImage);
                }
                else {
                    ViewGroup.LayoutParams imageViewLayout = this.imageView.getLayoutParams();
                    imageViewLayout.height = 0;
                    this.imageView.setLayoutParams(imageViewLayout);
                }
            }
            else {
                this.imageView.setImageDrawable(image);
            }
        }
        else if(this.imageSwitcher != null) {
            if(image != null) {
                this.imageSwitcher.setImageDrawable(image);
            }
        }
        else if(this.imageStore != null) {
            this.imageStore.set(this.imageStoreIndex, image);
        }

        // Runs for every target, including when the image is null.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
