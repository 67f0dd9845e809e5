/*
 * Shows a stored membership as a card: its ID, a child count for primary members, a list of
 * members, a banner image and, once verified, a Code 128 barcode of the ID. When the stored
 * membership says it needs updating, it is fetched again over Volley and the card is refreshed; if
 * the member is not found, the user is sent to the sign-up form instead. Verification goes through
 * CentamanVerificationActivity, whose returned code is compared with the membership's stored
 * verification code. The info menu item opens CentamanCardFlipsideActivity, and an OK result from
 * it resets the membership and swaps in the sign-up form.
 */
package com.caldara.tapwrench;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.caldara.tapwrench.models.CentamanMember;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanConfig;
import com.caldara.tapwrench.util.CentamanVerificationHandler;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class CentamanMembershipCardFragment extends CentamanFragment implements View.OnClickListener {
	
	// Member Variables
	
	private CentamanFragmentListener listener;
	/**
	 * MembersAdapter reads this field on every call, so replacing it and then notifying the
	 * adapter changes what the list shows.
	 */
	private CentamanMembership membership;
	private MembersAdapter adapter;
	
	/**
	 * The menu item ID shares the value 0 with VERIFICATION_ACTIVITY, but the two are only ever
	 * compared in separate places: menu selection and activity results.
	 */
	private final int FLIPSIDE_BUTTON_ID = 0;
	private final int VERIFICATION_ACTIVITY = 0;
	private final int FLIPSIDE_ACTIVITY = 1;
	
	// Request & response 'queue'
	private RequestQueue mRequestQueue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.centaman_card, container, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        // Without this, onCreateOptionsMenu is not called and the info item never appears.
        this.setHasOptionsMenu(true);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		ActionBar bar = activity.getSupportActionBar();
		// The up arrow shows only when this activity is not the root of its task, so there is
		// something beneath it to return to.
		if (activity.isTaskRoot()) {
			bar.setDisplayHomeAsUpEnabled(false);
		} else {
			bar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getConfig and updateBannerImage both read config, so it has to be loaded before either
		// runs.
		AppConfig.load(getActivity());
		config = AppConfig.getFirstModuleConfigFor("CENTAMAN");

		// Each getMembership call returns a new CentamanMembership built from the activity, which
		// is why updateDetails and updateVerificationButton fetch one again instead of relying on
		// an older instance.
		listener = new CentamanFragmentListener() {
			
			@Override
			public void needToShowMembershipCard(Boolean addToBackStack) {
				CentamanMembershipCardFragment cardFragment = new CentamanMembershipCardFragment();
				swapFragment(cardFragment, addToBackStack);
			}
			
			@Override
			public void needToShowSignUpForm(Boolean addToBackStack) {
				CentamanSignUpFragment signUpFragment = new CentamanSignUpFragment();
				// This passes false whatever the argument is, so switching to the sign-up form
				// from here never adds a back stack entry.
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
			
			// Replaces whatever is in fragCont, with slide animations for entry and exit and for
			// their back-stack reverses; a back stack entry is added only when the flag is true.
			private void swapFragment(Fragment fragment, Boolean addToBackStack) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
				transaction.replace(R.id.fragCont, fragment);
				if (addToBackStack) transaction.addToBackStack(null);
				transaction.commit();
			}
			
		};
		
		// This must come after the listener is created, since the adapter and every update call
		// below read this field or the listener.
		membership = listener.getMembership();
		
		ListView list = (ListView)getActivity().findViewById(R.id.list);
		adapter = new MembersAdapter(getActivity());
		list.setAdapter(adapter);
		
		updateTextFields();
		updateNumberOfChildren();
		updateVerificationButton();
		updateBannerImage();
        
        // A network fetch starts only when the membership asks for it, and its progress dialog
        // appears over the card that was just filled in.
        if (membership.needsUpdating()) updateMembership();
	}
	
	@Override
	public void updateBannerImage() {
		super.updateBannerImage();
	    ImageView banner = (ImageView)getView().findViewById(R.id.bannerImageView);
	    if (banner != null) {
	        if (config.getBanner()!="") {
		        // A banner name that matches no drawable gives 0 here, so the banner is hidden
		        // exactly as when no name is configured.
		        int imageId = getResources().getIdentifier(config.getBanner(), "drawable", activity.getPackageName());
		        if (imageId > 0) {
		            Picasso.with(getActivity())
		            .load(imageId)
		            .fit()
		            .centerCrop()
		            .into(banner);
		        } else {
		            banner.setVisibility(View.GONE);
		        }
	        } else {
	            banner.setVisibility(View.GONE);
	        }
	    }
	}
	
	// Other Code
	
	private void infoButtonTapped() {
		Intent intent = new Intent(getActivity(), CentamanCardFlipsideActivity.class);
		startActivityForResult(intent,FLIPSIDE_ACTIVITY);
	}
	
	// Options Menu
	
	@Override
	public Boolean canGoBack() {
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by the activity or by earlier fragments, so the menu
		// holds only what super adds plus the info item.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem infoItem = menu.add(Menu.NONE,FLIPSIDE_BUTTON_ID,Menu.NONE,"Info");
		infoItem.setIcon(R.drawable.action_about);
		infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		case FLIPSIDE_BUTTON_ID:
			infoButtonTapped();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
	    return returnValue;
	}
	
	// Setup
	
	private void updateTextFields() {
		ActionBarActivity activity = (ActionBarActivity)getActivity();
		TextView textView = (TextView)activity.findViewById(R.id.membershipID);
		if (textView != null) textView.setText(membership.membershipID);
	}
	
	private void updateNumberOfChildren() {
		TextView textView = (TextView)activity.findViewById(R.id.membershipChildrenNumber);
		// The line shows only for a primary member with at least one child; for example, 2
		// children gives "Number of Children - 2". Locale.US keeps the digits in ASCII whatever
		// the device locale is.
		if (membership.isPrimary && membership.numberOfChildren > 0) {
			textView.setVisibility(View.VISIBLE);
			String text = String.format(Locale.US, "Number of Children - %d", membership.numberOfChildren );
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	private void updateVerificationButton() {
		// Takes its own instance from the listener instead of using the field. A verified
		// membership hides the button and shows the barcode of its ID; an unverified one shows the
		// button, and clicking it opens the code entry screen.
		CentamanMembership membership = listener.getMembership();
		Button button = (Button)getActivity().findViewById(R.id.verifyButton);
		if (membership.isVerified) {
			button.setVisibility(View.GONE);
			updateBarCode(membership.membershipID);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this);
		}
	}
	
	private void updateBarCode(String data) {
		Code128Writer writer = new Code128Writer();
		try {
			// The bitmap is filled from a 256 by 60 matrix one pixel at a time, black for set
			// modules and white everywhere else.
			Bitmap bitmap = Bitmap.createBitmap(256, 60, Bitmap.Config.ARGB_8888);
			BitMatrix bm = writer.encode(data, BarcodeFormat.CODE_128,256,60);
			for (int i=0; i<256; i++) {
			    for (int j=0; j<60; j++) {
			        bitmap.setPixel(i, j, bm.get(i,j) ? Color.BLACK : Color.WHITE);
			    }
			}
			if (bitmap != null) {
				ImageView imageView = (ImageView)getActivity().findViewById(R.id.barcodeView);
				imageView.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			// If encoding fails, the trace is logged and the barcode view keeps whatever image it
			// already had.
			e.printStackTrace();
		}
	}
	
	// Button Actions
	
	@Override
	public void onClick(View v) {
		// The typed code comes back through onActivityResult under VERIFICATION_ACTIVITY.
		Intent intent = new Intent(getActivity(), CentamanVerificationActivity.class);
		startActivityForResult(intent, VERIFICATION_ACTIVITY);
	}
	
	// Activity Result
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results count here. Back or home in CentamanVerificationActivity finishes
		// without setting a result, so those presses do nothing on this card.
		if (requestCode == VERIFICATION_ACTIVITY && resultCode == Activity.RESULT_OK) {
			String verificationCode = data.getStringExtra("VerificationCode");
			if (verificationCode != null) {
				verifyCode(verificationCode);
			}
		} else if (requestCode == FLIPSIDE_ACTIVITY && resultCode == Activity.RESULT_OK) {
			// Resets with true, unlike the false used when the member is not found, and then
			// replaces the card with the sign-up form.
			CentamanMembership membership = listener.getMembership();
			membership.reset(true);
			listener.needToShowSignUpForm(false);
		}
	}
	
	// Verification
	
	private void verifyCode(String code) {
		CentamanMembership membership = listener.getMembership();
		// A mismatch changes nothing and shows no message. A match marks the membership verified,
		// saves it and redraws the button area, which then shows the barcode.
		if (code.equals(membership.verificationCode)) {
			membership.isVerified = true;
			membership.save();
			updateVerificationButton();
		}
	}
	
	// Update Membership
	
	private void updateMembership() {
        
        // A new request queue is created on every update.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        
        // The dialog is indeterminate and cancelable. Back closes the dialog, but the request
        // keeps running and its callback still fires, even after the user has left the screen.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Updating ...", true,true);
        dialog.show();
        
        membership.retrieveMembershipWith(
        	listener.getConfig(),
                mRequestQueue,
                new CentamanVerificationHandler() {     
                    private void showMessage(String message) {
                        // The toast is centred and pushed 40 pixels down.
                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 40);
                        toast.show();
                    }
                    
                    private void updateDetails() {
                        // Takes a new instance so the card reflects what retrieveMembershipWith
                        // stored. It is reassigned before notifyDataSetChanged because the adapter
                        // reads this field.
                        membership = listener.getMembership();
                        adapter.notifyDataSetChanged();
                        updateTextFields();
                		updateNumberOfChildren();
                		updateVerificationButton();
                    }
                    
                    @Override
                    public void onCompletion(Boolean success, String message, ResponseType responseType) {
                        dialog.dismiss();
                        // The membership has already stored the reply; a fragment that has left its
                        // screen has nothing more to show.
                        if (getActivity() == null) return;
                        // An activation limit shows its message and still refreshes the card. A
                        // missing member shows its message, resets the stored membership with
                        // false and swaps to the sign-up form. Any other response type refreshes
                        // the card, whatever the success flag says.
                        if (responseType == ResponseType.ActiviationLimitReached) {
                            showMessage(message);
                            updateDetails();
                        } else if (responseType == ResponseType.MemberNotFound) {
                            showMessage(message);
                            membership.reset(false);
                            listener.needToShowSignUpForm(false);
                        } else {
                            updateDetails();
                        }
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        dialog.dismiss();
                        if (getActivity() == null) return;
                        // A null message falls back to a generic text; a non-null message is also
                        // logged.
                        if (message != null) Log.d("FAILED",message);
                            else message = "An unknown error has occurred.";
                        showMessage(message);
                    }
                }
                );
	}
	
    /**
     * Gives one row per entry in membership.members, showing type, expiry, name and membership ID;
     * positions double as item IDs.
     */
    protected class MembersAdapter extends BaseAdapter {

        private Context mContext;
        
        public MembersAdapter(Context context) {
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return membership.members.size();
        }

        @Override
        public Object getItem(int position) {
        	return membership.members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            
            View vi;
            
        	// A recycled row is reused only if its ID is media_list_item_layout; any other row is
        	// inflated again from scratch.
        	if (convertView == null || convertView.getId() != R.id.media_list_item_layout) {
        		// mContext must be an Activity for getLayoutInflater to work; the fragment passes
        		// getActivity().
        		vi = ((Activity)mContext).getLayoutInflater().inflate(R.layout.centaman_members_list_item, null);
        	} else vi = convertView;

            CentamanMember item = (CentamanMember)getItem(position);
            
            // Textviews
            TextView textViewMembershipType = (TextView) vi.findViewById(R.id.memberMembershipType);
            TextView textViewMembershipExpires = (TextView) vi.findViewById(R.id.memberMembershipExpires);
            TextView textViewName = (TextView) vi.findViewById(R.id.memberName);
            TextView textViewNumber = (TextView) vi.findViewById(R.id.memberMembershipNumber);
            
            // Member details
            textViewMembershipType.setText(item.membershipType);
            textViewMembershipExpires.setText(item.getExpiration());
            textViewName.setText(item.getName());
            textViewNumber.setText(item.membershipID);
            
            return vi;
        }
    }

	
}
