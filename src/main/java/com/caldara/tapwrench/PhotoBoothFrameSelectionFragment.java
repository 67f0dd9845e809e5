/*
 * Lets the user pick a photo booth frame from a grid of thumbnails and opens the camera with it.
 * onActivityCreated reads the current module from the application singleton and builds one
 * PhotoFrame per string in its "Frames" config entry. It then attaches the grid adapter, which
 * must come after loadFrames because the adapter's count reads that list. Each thumbnail button
 * carries its position as a tag; a tap looks the frame up by that position and passes it as a
 * parcel under PHOTO_BOOTH_FRAME to PhotoBoothCameraActivity.
 */
package com.caldara.tapwrench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.caldara.tapwrench.models.PhotoFrame;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.ModuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoBoothFrameSelectionFragment extends Fragment {

    public ModuleConfig config;
    private List<PhotoFrame> optionFrames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_booth, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        config = TapWrenchApplication.getInstance().getCurrentModule();
        actionBar.setTitle(config.title);
        loadFrames();
        GridView grid = (GridView) getActivity().findViewById(R.id.photo_booth_grid);
        grid.setAdapter(new PhotoBoothImageButtonAdapter(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Track the screen view
        String viewName = String.format(Locale.US, "Photo Booth - %s", config.title);
        AppConfig.trackView(getActivity(), viewName);
    }

    private void loadFrames() {
        optionFrames = new ArrayList<PhotoFrame>();
        // The entry is cast to a list of strings without a check. Each string goes to the
        // PhotoFrame constructor in order, so grid positions follow the config order.
        List<String> frameSrcs = (List<String>) config.config.get("Frames");

        for (String src : frameSrcs) {
            optionFrames.add(new PhotoFrame(src));
        }
    }

    public void onOptionButtonTapped(View v) {
        // The tag is the adapter position set in getView, which indexes optionFrames.
        int position = (Integer) v.getTag();
        PhotoFrame option = optionFrames.get(position);
        Intent cameraActivityIntent = new Intent(getActivity(), PhotoBoothCameraActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable(Parcels.PHOTO_BOOTH_FRAME.toString(), option);
        cameraActivityIntent.putExtras(bundle);
        startActivity(cameraActivityIntent);
    }

    public class PhotoBoothImageButtonAdapter extends BaseAdapter {
        private Context context;

        public PhotoBoothImageButtonAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return optionFrames.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the grid's clicks go through the button
            // listeners and tags rather than the adapter's items.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View optionView;

            if (convertView == null) {
                optionView = getActivity().getLayoutInflater().inflate(R.layout.photo_booth_options, null);
            } else {
                optionView = convertView;
            }

            ImageButton optionButton = (ImageButton) optionView.findViewById(R.id.photo_booth_grid_option_button);
            optionButton.setImageBitmap(optionFrames.get(position).getThumbnail(context));
            // Rows are recycled, so the tag and listener are set again on every call to point at
            // the current position.
            optionButton.setTag(position);
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionButtonTapped(v);
                }
            });

            return optionView;
        }
    }
}
