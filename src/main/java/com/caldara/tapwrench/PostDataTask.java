/*
 * Posts a JSON string to a URL off the main thread and hands the result to a PostDataHandler on
 * the main thread. Built with a Context, the task broadcasts the fetch states WORKING and COMPLETE
 * and enables HTTP caching. Built with a dialog, it dismisses that dialog when done.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.caldara.tapwrench.util.NetworkUtil;

public class PostDataTask extends AsyncTask<String, Void, Object>
{
	private static String TAG = "POST_DATA_TASK";
	private ProgressDialog progressDialog;
	private PostDataHandler handler;
	private Context context;

	public PostDataTask(PostDataHandler handler)
	{
		this(handler, null);
	}

	public PostDataTask(PostDataHandler handler, ProgressDialog dialog)
	{
		this.handler = handler;
		this.progressDialog = dialog;
	}

	public PostDataTask(Context context, PostDataHandler aHandler)
	{
		this.context = context;
		handler = aHandler;
	}

	@Override
	protected Object doInBackground(String... urls)
	{
		if (context != null)
		{
			Intent intent = new Intent(FetchTask.STATE.WORKING.toString());
			context.sendBroadcast(intent);
			NetworkUtil.enableHttpCaching(context);
		}

		Object result = null;

		// Parameter order is fixed: the first string is the body and the second is the URL.
		String data = urls[0];
		String url = urls[1];

		Log.d(TAG, "Fetch started");

		if (!isCancelled())
		{
			// A task cancelled before this point returns null without posting.
			result = NetworkUtil.postJSON(data, url);
		}

		return result;

	}

	@Override
	protected void onPostExecute(Object response)
	{
		// The handler runs first, then completion is signalled; when a context is set, the dialog
		// branch is skipped.
		handler.handleResponse(response);

		if (context != null)
		{
			Intent intent = new Intent(FetchTask.STATE.COMPLETE.toString());
			context.sendBroadcast(intent);
		}
		else if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

		Log.d(TAG, "Fetch complete");
	}
}
