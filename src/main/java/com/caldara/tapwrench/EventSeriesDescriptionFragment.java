package com.caldara.tapwrench;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldara.tapwrench.models.EventSeries;

/**
 * The series' description, shown below its connect buttons. The description is HTML; its links
 * are tappable. series must be assigned before onActivityCreated runs.
 */
public class EventSeriesDescriptionFragment extends Fragment {
    public EventSeries series;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.event_series_description, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView textViewDescription = (TextView)this.getView().findViewById(R.id.textViewDescription);
        // detail is null when the series has no description.
        if (series.detail != null) {
            textViewDescription.setText(Html.fromHtml(series.detail));
            textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
