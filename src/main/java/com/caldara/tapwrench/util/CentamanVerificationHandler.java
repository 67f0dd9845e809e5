/*
 * Callback object for member verification: subclasses override onCompletion and onFailure, and the
 * no-argument onFailure shows a generic failure toast.
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CentamanVerificationHandler
{
	public enum ResponseType
	{
		ConnectionFailed,
		MemberFound,
		MemberNotFound,
		ActiviationLimitReached
	}
	
	public void onCompletion(Boolean success, String message, ResponseType type) { }
	public void onFailure(String message) { }
	
	/**
	 * Shows a short, centered toast only when the two-argument constructor supplied both a context
	 * and a message; otherwise nothing happens.
	 */
	public void onFailure()
	{
		// Display the generic error message.
		if (_msg != null && _context != null)
		{
			Toast toast = Toast.makeText(_context, _msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private Context _context;
	private String _msg;
	
	public CentamanVerificationHandler() { super(); }
	
	public CentamanVerificationHandler(Context context, String genericFailureMessage)
	{
		super();
		_context = context;
		_msg = genericFailureMessage;
	}
	
}
