/*
 * Shows one event of a series: its day, month, start time and location, a favorite toggle and a
 * location button. The host must set event before onActivityCreated, which fills the text views
 * and picks the favorite icon from the event's stored state. Each favorite tap reads that state
 * again, flips it and swaps the icon. The location button opens the map module named by the
 * "MapID" option of the application's current module.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldara.tapwrench.models.Event;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventSeriesEventFragment extends Fragment implements View.OnClickListener {
    public Event event;
    public ModuleConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.event_series_event, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textViewDay = (TextView)getView().findViewById(R.id.textViewDay);
        // The pattern "d" gives the day without a leading zero, so the 7th is shown as "7".
        SimpleDateFormat formatter = new SimpleDateFormat("d", Locale.US);
        textViewDay.setText(formatter.format(this.event.getStartDateTime()));

        TextView textViewMonth = (TextView)getView().findViewById(R.id.textViewMonth);
        textViewMonth.setText(this.event.getStartDateMonth().toUpperCase(Locale.US));

        TextView textViewTimePlace = (TextView)getView().findViewById(R.id.textViewTimePlace);
        // Joins the start time and the location text with " - ".
        String timePlaceText = String.format("%s - %s",this.event.getStartTime(), this.event.getLocationText());
        textViewTimePlace.setText(timePlaceText);


        ImageButton favoritesButton = (ImageButton)getView().findViewById(R.id.buttonFavorite);
        favoritesButton.setOnClickListener(this);

        ImageButton mapsButton = (ImageButton)getView().findViewById(R.id.buttonLocation);
        mapsButton.setOnClickListener(this);

        Context context = this.getActivity();
        // The favorite state is looked up through the activity context each time, with no copy
        // kept in the fragment.
        if(this.event.isFavorite(context)) {
            favoritesButton.setImageDrawable(context.getResources().getDrawable(R.drawable.series_event_favorite));
        } else {
            favoritesButton.setImageDrawable(context.getResources().getDrawable(R.drawable.series_event_unfavorite));
        }

        // fetch the current module
        this.config = TapWrenchApplication.getInstance().getCurrentModule();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonFavorite) {
            this.toggleFavorited(v);
        } else if(v.getId() == R.id.buttonLocation) {
            this.showLocation(v);
        }
    }

    public void showLocation(View view) {
        Context context = this.getActivity();

        // get MapConfig for ID
        Integer mapID = Integer.parseInt((String)this.config.config.get("MapID"));
        ModuleConfig mapConfig = AppConfig.getModuleConfigForID(mapID);
        // The current module is set to what getConfigForType returns before the map activity is
        // started, because the intent carries no extras.
        TapWrenchApplication.getInstance().setCurrentModule((ModuleConfig)mapConfig.getConfigForType());
        Intent intent = new Intent(context, mapConfig.getActivity());
        this.startActivity(intent);
    }

    public void toggleFavorited(View view) {
        ImageButton favoritesButton = (ImageButton)view;
        Context context = this.getActivity();
        // The stored state decides the direction: a favorite is removed and gets the unfavorite
        // icon, otherwise it is added and gets the favorite icon.
        if(this.event.isFavorite(context)){
            this.event.removeFromFavorites(context);
            favoritesButton.setImageDrawable(context.getResources().getDrawable(R.drawable.series_event_unfavorite));
        } else {
            this.event.addToFavorites(context);
            favoritesButton.setImageDrawable(context.getResources().getDrawable(R.drawable.series_event_favorite));
        }
    }
}
