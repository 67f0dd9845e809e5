/*
 * Builds a centered vertical layout in code with the module title, a message naming the app and a
 * rate button. Tapping the button opens this app's store listing through the market: link, then
 * the web listing if nothing handles that, then shows a toast if neither opens. config must be set
 * before the view is created, or the title stays blank.
 */
package com.caldara.tapwrench;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.util.ModuleConfig;

import java.util.Locale;

/**
 * Shows the module title and a button that opens this app's page in the store, where the user can
 * rate it. The store app is tried first, then the store's web page. The view is built in code.
 */
public class RateAppFragment extends Fragment implements View.OnClickListener {

    /**
     * %s takes the package name at tap time, so the listing always matches the package the app is
     * installed as.
     */
    private static final String MARKET_URL = "market://details?id=%s";
    private static final String WEB_STORE_URL = "https://play.google.com/store/apps/details?id=%s";
    private static final int PADDING_DP = 24;

    public ModuleConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 24 dp turned into pixels for this screen, e.g. 48 px at density 2.0; used for the border
        // and the message's top and bottom gap.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getActivity());
        // A null config gives an untitled view instead of a crash.
        titleView.setText(config != null ? config.title : null);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        TextView messageView = new TextView(getActivity());
        // The app's label as the device shows it, read from the package manager.
        CharSequence appName = getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager());
        messageView.setText(String.format(Locale.US, "Enjoying %s? Please take a moment to rate it in the store.", appName));
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, padding, 0, padding);
        layout.addView(messageView);

        Button rateButton = new Button(getActivity());
        rateButton.setText("Rate This App");
        rateButton.setOnClickListener(this);
        layout.addView(rateButton);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // The button is the only view with this listener, so v is not checked.
        rateApp();
    }

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is
     * installed.
     */
    public void rateApp() {
        String packageName = getActivity().getPackageName();

        try {
            // ActivityNotFoundException here means no installed app handles market: links, so the
            // web URL is tried next.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, MARKET_URL, packageName))));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, WEB_STORE_URL, packageName))));
            } catch (ActivityNotFoundException e2) {
                // Reached only when neither link can be opened, for example with no store app and
                // no browser.
                Toast.makeText(getActivity(), "No app can open the store.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
