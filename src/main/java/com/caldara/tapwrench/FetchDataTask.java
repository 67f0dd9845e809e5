/*
 * Fetches JSON from the first URL argument off the UI thread and passes the result to a
 * FetchDataHandler on the UI thread. Built with a context, it enables HTTP caching and broadcasts
 * WORKING before the fetch and COMPLETE after it. Built with a progress dialog, it dismisses the
 * dialog after the handler runs.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.caldara.tapwrench.util.NetworkUtil;

public class FetchDataTask extends AsyncTask<String, Void, Object> {
    private static String TAG = "FETCH_DATA_TASK";
    private FetchDataHandler handler;
    private ProgressDialog progressDialog;
    private Context context;

    public FetchDataTask(FetchDataHandler handler) {
        this(handler, null);
    }

    public FetchDataTask(FetchDataHandler handler, ProgressDialog progressDialog) {
        this.handler = handler;
        this.progressDialog = progressDialog;
    }

    public FetchDataTask(Context context, FetchDataHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(String... strings) {
        // Only the context constructor sets context, and it leaves progressDialog null, so each
        // task takes one of the two finishing paths.
        if(context != null) {
            Intent intent = new Intent(FetchTask.STATE.WORKING.toString());
            context.sendBroadcast(intent);
            NetworkUtil.enableHttpCaching(context);
        }

        Log.d(TAG, "Fetch started");
        // A task cancelled before this point returns null. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the handler is not called.
        if (!isCancelled()) {
            return NetworkUtil.getJSON(strings[0]);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        handler.handleResponse(response);

        if (context != null) {
            Intent intent = new Intent(FetchTask.STATE.COMPLETE.toString());
            context.sendBroadcast(intent);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.d(TAG, "Fetch complete");
    }
}
