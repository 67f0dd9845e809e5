package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Fragment that shows a "Loading..." dialog while a FetchDataTask started with a context runs,
 * following its WORKING and COMPLETE broadcasts. The receiver is registered on the activity while
 * the fragment is resumed.
 */
public class FetchFragment extends Fragment {

    private static String TAG = "FETCH_FRAGMENT";
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();

        // Registered before subclasses start their fetch in their own onResume.
        if (receiver == null) {
            createReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A dialog still showing when the activity goes away leaks its window.
        dismissProgressDialog();

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent in) {
                if (in.getAction().equals(FetchTask.STATE.WORKING.toString())) {
                    Log.v(TAG, "Working ...");
                    showProgressDialog();
                }
                else if (in.getAction().equals(FetchTask.STATE.COMPLETE.toString())) {
                    Log.v(TAG, "Complete ...");
                    dismissProgressDialog();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(FetchTask.STATE.WORKING.toString());
        filter.addAction(FetchTask.STATE.COMPLETE.toString());
        getActivity().registerReceiver(receiver, filter);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // Only one dialog at a time, however many WORKING broadcasts arrive. It is cancelable,
        // so Back hides it without stopping the fetch.
        if (progressDialog != null) { progressDialog.dismiss(); }
        if (getActivity() != null) {
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading...", true, true);
        }
    }
}
