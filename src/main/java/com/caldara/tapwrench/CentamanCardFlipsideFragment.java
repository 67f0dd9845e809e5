/*
 * Shows the venue's contact details on the back of a membership card, with a trash action that
 * removes the membership. onActivityCreated lets the base class load config and the banner. It
 * then builds its own CentamanFragmentListener, which swaps fragments into R.id.fragCont through
 * this fragment's FragmentManager, and fills the text fields from that listener's config. The
 * trash item asks for confirmation in a dialog; Yes reports RESULT_OK to the host activity and
 * closes it. Up pops the activity's support back stack.
 */
package com.caldara.tapwrench;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CentamanConfig;

public class CentamanCardFlipsideFragment extends CentamanFragment implements DialogInterface.OnClickListener {
    private CentamanFragmentListener listener;
    public CentamanMembership membership;

    public static final int FLIP_CLOSED_ACTIVITY = 1;

    public CentamanCardFlipsideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.centaman_flipside, container, false);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        ActionBar ab = getActivity().getActionBar();
        // Null in an activity with the support action bar (CentamanActivity), which shows Up itself.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The base class already loads AppConfig, sets config and updates the banner. The lines
        // below repeat those steps around building the listener.
        super.onActivityCreated(savedInstanceState);

        AppConfig.load(getActivity());

        config = AppConfig.getFirstModuleConfigFor("CENTAMAN");

        // The listener is private to this fragment rather than the host activity. In the code here
        // only its getConfig is called, from updateTextFields.
        listener = new CentamanFragmentListener() {
            @Override
            public void needToShowMembershipCard(Boolean addToBackStack) {
                CentamanMembershipCardFragment newFragment = new CentamanMembershipCardFragment();

                swapFragment(newFragment, addToBackStack);
            }

            @Override
            public void needToShowSignUpForm(Boolean addToBackStack) {
                CentamanSignUpFragment newFragment = new CentamanSignUpFragment();

                // Like CentamanActivity, it ignores addToBackStack for the sign-up form.
                swapFragment(newFragment, false);
            }

            @Override
            public void needToShowFlipside(Boolean addToBackStack) {
                CentamanCardFlipsideFragment newFragment = new CentamanCardFlipsideFragment();

                swapFragment(newFragment, addToBackStack);
            }

            @Override
            public CentamanMembership getMembership() {
                return new CentamanMembership(CentamanCardFlipsideFragment.this.getActivity());
            }


            @Override
            public CentamanConfig getConfig() {
                // Wraps the module's raw config in a new CentamanConfig on every call.
                return new CentamanConfig(config.config);
            }

            private void swapFragment(Fragment newFragment, Boolean addToBackStack) {
                // Uses the manager that holds this fragment, so the replacement goes into
                // R.id.fragCont within the same host.
                FragmentManager fm = CentamanCardFlipsideFragment.this.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
                ft.replace(R.id.fragCont, newFragment);

                if(addToBackStack) {
                    ft.addToBackStack(null);
                }
                ft.commit();

            }
        };

        // Must come after the listener is assigned, because updateTextFields calls
        // listener.getConfig.
        updateTextFields();
        updateBannerImage();
    }

    /**
     * Chosen to differ from android.R.id.home, so onOptionsItemSelected can tell the two apart.
     */
    final private int TRASH_BUTTON_ID = 1;

    /**
     * This fragment handles clicks for both buttons, and onClick tells them apart by the "which"
     * value.
     */
    private void trashButtonTapped() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("Delete all membership information?");
        alertDialogBuilder.setMessage("Removing your membership from this device will require re-verification.");
        alertDialogBuilder.setPositiveButton("Yes", this);
        alertDialogBuilder.setNegativeButton("No", this);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Yes acts: it reports RESULT_OK to the starting activity and closes it. No just
        // dismisses the dialog.
        if(which == DialogInterface.BUTTON_POSITIVE) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before this fragment adds its own, so the bar shows
        // the trash action alone unless items are added later.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem trashButton = menu.add(0, TRASH_BUTTON_ID, 0, "Info");

        trashButton.setIcon(R.drawable.ic_action_delete);
        trashButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == TRASH_BUTTON_ID) {
            trashButtonTapped();
            return true;
        } else if (itemId == android.R.id.home) {
            // If the back stack is empty, this pop does nothing.
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Boolean canGoBack() {
        // Always true, so CentamanActivity's Back uses normal back handling while this screen is
        // current.
        return true;
    }

    /**
     * The views are looked up in the whole host activity, not just this fragment's view. Any view
     * that is missing is skipped.
     */
    private void updateTextFields() {
        CentamanConfig centamanConfig = listener.getConfig();

        FragmentActivity activity = getActivity();

        TextView tv = (TextView) activity.findViewById(R.id.venueName);
        if(tv != null) {
            tv.setText(centamanConfig.name);
        }

        tv = (TextView) activity.findViewById(R.id.venuePhone);
        if(tv != null) {
            tv.setText(centamanConfig.phone);
        }

        tv = (TextView) activity.findViewById(R.id.venueEmail);
        if(tv != null) {
            tv.setText(centamanConfig.email);
        }

        tv = (TextView) activity.findViewById(R.id.venueWeb);
        if(tv != null) {
            tv.setText(centamanConfig.getUrl());
        }

    }
}
