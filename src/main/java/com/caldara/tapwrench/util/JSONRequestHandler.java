package com.caldara.tapwrench.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Callback base for a JSON request that yields a list of models. Callers override the overloads
 * they need; the ones left alone do nothing, except as noted below.
 */
public class JSONRequestHandler<T>
{
	private Context _context;
	private String _msg;

	public JSONRequestHandler() { super(); }

	public JSONRequestHandler(Context context, String genericFailureMessage)
	{
		super();
		_context = context;
		_msg = genericFailureMessage;
	}

	/**
	 * Passes the resources on to the two-argument form with no categories, so a handler that only
	 * overrides that form still gets results from a response without categories.
	 */
	public void onSuccess(ArrayList<T> resources)
	{
		onSuccess(resources, new JSONArray());
	}

	public void onSuccess(ArrayList<T> resources, JSONArray categories) { }

	public void onFailure(String message) { }

	/**
	 * Shows the generic error message given to the constructor, if any.
	 */
	public void onFailure()
	{
		if (_msg != null && _context != null)
		{
			Toast toast = Toast.makeText(_context, _msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
