/*
 * Shows four link buttons for an event series: Facebook, Twitter, a music search and the web. The
 * host must set series before onActivityCreated, which wires a button only when its link is
 * present and dims it otherwise. Clicks are dispatched by view id. The Facebook, Twitter and web
 * actions build a PAGE module config, make it the application's current module and start that
 * module's activity, while the music action opens a Play store search with ACTION_VIEW.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caldara.tapwrench.models.EventSeries;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventSeriesConnectFragement extends Fragment implements View.OnClickListener {
    /**
     * Must be set by the host before the activity is created; it is read in onActivityCreated and
     * in each show method.
     */
    public EventSeries series;
    public ModuleConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.event_series_connect, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button buttonFacebook = (Button)this.getView().findViewById(R.id.buttonFacebook);
        // A null or empty handle leaves the button without a listener, so onClick never fires for
        // it; the dimmed style only shows this.
        if(series.facebook != null && !series.facebook.equals("")) {
            buttonFacebook.setOnClickListener(this);
        } else {
           // reset the typeface and dim it.
           buttonFacebook.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
           buttonFacebook.setTextColor(Color.LTGRAY);
        }

        Button buttonTwitter = (Button)this.getView().findViewById(R.id.buttonTwitter);
        if(series.twitter != null && !series.twitter.equals("")) {
            buttonTwitter.setOnClickListener(this);
        } else {
            // reset the typeface and dim it.
            buttonTwitter.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            buttonTwitter.setTextColor(Color.LTGRAY);
        }

        Button buttonMusic = (Button)this.getView().findViewById(R.id.buttonMusic);
        // The music button is always active because it searches by series name instead of using a
        // stored link.
        buttonMusic.setOnClickListener(this);

        Button buttonWeb = (Button)this.getView().findViewById(R.id.buttonWeb);

        if(series.url != null && !series.url.equals("")) {
            buttonWeb.setOnClickListener(this);
        } else {
            // reset the typeface and dim it.
            buttonWeb.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            buttonWeb.setTextColor(Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        // Only buttons that were given a listener reach this method, one branch for each id.
        if(v.getId() == R.id.buttonFacebook) {
            this.showFacebook(v);
        } else if(v.getId() == R.id.buttonTwitter) {
            this.showTwitter(v);
        } else if(v.getId() == R.id.buttonMusic) {
            this.showMusic(v);
        } else if(v.getId() == R.id.buttonWeb) {
            this.showWeb(v);
        }
    }

    public void toggleFavorited(View view) {
    }

    public void showFacebook(View view) {
        Context context = this.getActivity();
        if(series.facebook.indexOf("http") == -1) {
            this.series.facebook = String.format(Locale.US, "https://m.facebook.com/%s", this.series.facebook);
        }

        // The URL, Title and Kind "PAGE" entries feed ModuleConfig, whose getActivity picks the
        // activity that opens.
        Map<String, Object>config = new HashMap<String, Object>();
        config.put("URL", this.series.facebook);
        config.put("Title", "Facebook");
        config.put("Kind", "PAGE");

        ModuleConfig moduleConfig = new ModuleConfig(config);
        // The intent carries no extras, so the config reaches the started activity through the
        // application's current module.
        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
        Intent intent = new Intent(context, moduleConfig.getActivity());
        this.startActivity(intent);
    }

    public void showTwitter(View view) {
        Context context = this.getActivity();
        // Same rewrite as for Facebook: a bare handle gets the mobile Twitter prefix and is stored
        // back on series.
        if(series.twitter.indexOf("http") == -1) {
            this.series.twitter = String.format(Locale.US, "https://mobile.twitter.com/%s", this.series.twitter);
        }

        Map<String, Object>config = new HashMap<String, Object>();
        config.put("URL", this.series.twitter);
        config.put("Title", "Twitter");
        config.put("Kind", "PAGE");

        ModuleConfig moduleConfig = new ModuleConfig(config);
        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
        Intent intent = new Intent(context, moduleConfig.getActivity());
        this.startActivity(intent);
    }

    public void showMusic(View view) {
        // Searches the Play store for the series name in the music category; the app that handles
        // ACTION_VIEW for the URL opens it.
        String searchURL = String.format("https://play.google.com/store/search?q=%s&c=music",
                this.series.name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(searchURL));
        this.startActivity(intent);
    }

    public void showWeb(View view) {
        Context context = this.getActivity();

        Map<String, Object>config = new HashMap<String, Object>();
        // The URL was checked as non-empty before this button got its listener, and no prefix is
        // added here.
        config.put("URL", this.series.url);
        config.put("Title", "Web");
        config.put("Kind", "PAGE");

        ModuleConfig moduleConfig = new ModuleConfig(config);
        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
        Intent intent = new Intent(context, moduleConfig.getActivity());
        this.startActivity(intent);
    }
}
