/*
 * Collects an email, last name and membership ID, saves them into the stored membership and looks
 * the membership up over Volley. A successful lookup pushes CentamanMembershipCardFragment onto
 * the back stack. On creation the fields are filled from the stored membership, and if that
 * membership is already present, a card fragment is added on top straight away. The listener
 * returns a new CentamanMembership on every call, so each method works with its own instance.
 */
package com.caldara.tapwrench;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanConfig;
import com.caldara.tapwrench.util.CentamanVerificationHandler;
import com.caldara.tapwrench.util.ModuleConfig;

public class CentamanSignUpFragment extends CentamanFragment implements View.OnClickListener  {
	
	// Member Variables
	
	private CentamanFragmentListener listener;
	public ModuleConfig config;
	private RequestQueue mRequestQueue;
	/**
	 * This order is also the validation order: the first empty field in the list stops the lookup.
	 */
	private int[] textFieldIds = {R.id.editTextEmail,R.id.editTextLastName,R.id.editTextMemberID};
	
	// Fragment Implementation
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.centaman_sign_up, container, false);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		AppConfig.load(getActivity());
		config = AppConfig.getFirstModuleConfigFor("CENTAMAN");
		
		// Same listener as the card fragment builds, so needToShowSignUpForm never adds a back
		// stack entry here either.
		listener = new CentamanFragmentListener() {
			
			@Override
			public void needToShowMembershipCard(Boolean addToBackStack) {
				CentamanMembershipCardFragment cardFragment = new CentamanMembershipCardFragment();
				swapFragment(cardFragment, addToBackStack);
			}
			
			@Override
			public void needToShowSignUpForm(Boolean addToBackStack) {
				CentamanSignUpFragment signUpFragment = new CentamanSignUpFragment();
				swapFragment(signUpFragment, false);
			}
			
			@Override
			public void needToShowFlipside(Boolean addToBackStack) {
				CentamanCardFlipsideFragment cardFragment = new CentamanCardFlipsideFragment();
				swapFragment(cardFragment, addToBackStack);
			}
			
			@Override
			public CentamanMembership getMembership() {
				return new CentamanMembership(getActivity());
			}
			
			@Override
			public CentamanConfig getConfig() {
				return new CentamanConfig(config.config);
			}
			
			private void swapFragment(Fragment fragment, Boolean addToBackStack) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
				transaction.replace(R.id.fragCont, fragment);
				if (addToBackStack) transaction.addToBackStack(null);
				transaction.commit();
			}
			
		};
		
        // Request & response 'queue'
        mRequestQueue = Volley.newRequestQueue(getActivity());
		
		// Hook up the lookup button
		Button button = (Button)activity.findViewById(R.id.btnLookupMembership);
		// onClick checks the view ID, so only this button starts a lookup.
		button.setOnClickListener(this);
		
		updateBannerImage();
		
        // setup() fills the fields from the stored membership. showCardIfMembershipPresent() may
        // then add the card on top.
        setup();
        showCardIfMembershipPresent();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		ActionBar bar = activity.getSupportActionBar();
		if (activity.isTaskRoot()) {
			bar.setDisplayHomeAsUpEnabled(false);
		} else {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		
		// onResume runs after onActivityCreated, so this clears the text that setup() put in the
		// fields. The listeners setup() attached stay on the fields.
		reset();
	}
	
	public void reset() {
		for (int fieldId : textFieldIds) {
			EditText field = (EditText)getActivity().findViewById(fieldId);
			// Fields missing from the current layout are skipped.
			if (field != null) field.setText("");
		}
	}
	
	// Verifying Membership
	
	private void verifyMembership() {
		// This is a new instance from the listener, not the one lookupMembershipButtonTapped
		// filled in; that one is saved before this method is called.
		CentamanMembership membership = listener.getMembership();

		final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Searching ...", true,true);
		dialog.show();

		membership.retrieveMembershipWith(
				listener.getConfig(),
				mRequestQueue,
				new CentamanVerificationHandler() {

					private void showMessage(String message) {
						Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 40);
						toast.show();
					}

					@Override
					public void onCompletion(Boolean success, String message, ResponseType responseType) {
						dialog.dismiss();
						// On success the server's message is replaced and the card is pushed with
						// a back stack entry, so Back returns to this form. Otherwise the
						// handler's message is shown as given.
						if (success) {
							message = "Membership Found";
							listener.needToShowMembershipCard(true);
						}
						showMessage(message);
					}

					@Override
					public void onFailure(String message) {
						dialog.dismiss();
						// A null message gets a generic text, so the log call and the toast always
						// have something to show.
						if (message == null) message = "An unknown error has occurred. Please try again later.";
						Log.d("FAILED",message);
						showMessage(message);
					}
				});
	}
	
	// Actions
	
	public void lookupMembershipButtonTapped() {
		Boolean valid = true;
		CentamanMembership membership = listener.getMembership();
		// Each non-empty field is copied into the membership as the loop goes. For example, with
		// an email typed and the last name blank, the email is set, the loop stops at the last
		// name, and nothing is saved or sent. A field missing from the layout is skipped and does
		// not make the form invalid.
		for (int fieldId : textFieldIds) {
			EditText field = (EditText)getActivity().findViewById(fieldId);
			if (field != null) {
				String txt = field.getText().toString();
				if (txt.equals("")) {
					valid = false;
					break;
				} else {
					if (fieldId == R.id.editTextEmail) {
						membership.email = txt;
					} else if (fieldId == R.id.editTextLastName) {
						membership.lastName = txt;
					} else if (fieldId == R.id.editTextMemberID) {
						membership.membershipID = txt;
					}
				}
			}
		}
		if (valid) {
			// Saved before the lookup, because verifyMembership works on a new instance from the
			// listener.
			membership.save();
			verifyMembership();
		} else {
			Toast toast = Toast.makeText(getActivity(), "All fields are required.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 40);
			toast.show();
		}
	}

	
	// Button Actions
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLookupMembership) lookupMembershipButtonTapped();
	}
	
	// Navigation
	
	@Override
	public Boolean canGoBack() {
		return true;
	}
	
    // Setup
    
    private void setup() {
        updateTextFields();
    }
	
	private void updateTextFields() {
		CentamanMembership membership = listener.getMembership();
		for (int fieldId : textFieldIds) {
			EditText field = (EditText)getActivity().findViewById(fieldId);
			if (field != null) {
				// Hides the cursor on Done and returns false, so the editor's default handling of
				// that action still runs.
				field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean result = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							EditText view = (EditText)v;
							view.setCursorVisible(false);
						}
						return result;
					}
				});
				// The cursor is visible only while the field has focus.
				field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText field = (EditText)v;
						Log.v("FOCUS",hasFocus ? "YES" : "NO");
						if (hasFocus) {
							field.setCursorVisible(true);
						} else {
							field.setCursorVisible(false);
						}
					}
				});
				if (fieldId == R.id.editTextEmail) {
					// The email is read through getEmail(); the other two fields are read directly
					// from the membership.
					field.setText(membership.getEmail());
				} else if (fieldId == R.id.editTextLastName) {
					field.setText(membership.lastName);
				} else if (fieldId == R.id.editTextMemberID) {
					field.setText(membership.membershipID);
				}
			}
		}
	}
	
	/**
	 * Adds rather than replaces, so this form stays in fragCont beneath the card, and no back
	 * stack entry is made. The card fragment is retained across configuration changes.
	 */
	private void showCardIfMembershipPresent() {
		if (listener.getMembership().isPresent) {
			CentamanFragment initialFragment = new CentamanMembershipCardFragment();
			initialFragment.setRetainInstance(true);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragCont, initialFragment);
			transaction.commit();
		}
	}
	
}
