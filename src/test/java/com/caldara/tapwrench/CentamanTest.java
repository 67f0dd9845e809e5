/*
 * Exercises the membership module against the CMS server; before each test the app is launched and
 * the Membership drawer row opened in home. lookUp fills the three lookup fields and waits for the
 * toast a lookup ends with. returnResult hands a finished activity's result back to home as the
 * system does for a started-for-result activity. The tests cover the error messages, the card with
 * its verification and barcode, the weekly refresh kept in the CentamanMembership preferences, and
 * the flip side with deletion.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.caldara.tapwrench.util.AppConfig;

/** Membership lookup, the card and its verification, refresh, and the flip side. */
@RunWith(RobolectricTestRunner.class)
public class CentamanTest
{
    /**
     * The screen under test; flipSideShowsTheVenueAndDeletes replaces it with the CentamanActivity
     * it starts.
     */
    private Activity home;

    @Before
    public void openMembership() throws Exception
    {
        AppRunner.startCms();
        home = AppRunner.launch();
        AboutTest.open(home, "Membership");
    }

    private void lookUp(String email, String lastName, String memberId) throws Exception
    {
        ((EditText) home.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) home.findViewById(R.id.editTextLastName)).setText(lastName);
        ((EditText) home.findViewById(R.id.editTextMemberID)).setText(memberId);
        // Clearing earlier toasts lets the wait below end only on the toast this lookup produces.
        ShadowToast.reset();
        home.findViewById(R.id.btnLookupMembership).performClick();
        // The lookup goes through a background request, so the looper runs until a toast appears,
        // for up to 20 s.
        AppRunner.idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /** Hands the result of an activity started for one back to the card, as the system does. */
    private void returnResult(Activity from)
    {
        // The pending request carries the intent home started for a result; receiveResult answers
        // it with the result code and data the finished activity set.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRunner.idle();
    }

    @Test
    public void mistakesGetTheCodesMessages() throws Exception
    {
        // With all three fields empty the toast is checked straight after the click, with no wait
        // for the server.
        home.findViewById(R.id.btnLookupMembership).performClick();
        assertEquals("All fields are required.", ShadowToast.getTextOfLatestToast());

        // A known email and id with the wrong last name, then the right name with an unknown id,
        // both give the same not-found message.
        lookUp("pat.morgan@example.com", "Smith", "100234");
        assertEquals("Member details not found", ShadowToast.getTextOfLatestToast());
        lookUp("pat.morgan@example.com", "Morgan", "999999");
        assertEquals("Member details not found", ShadowToast.getTextOfLatestToast());
        lookUp("max.busy@example.com", "Busy", "300900");
        assertEquals("Activation limit reached. Please contact Riverside Center.", ShadowToast.getTextOfLatestToast());
        // None of the failures shows a card, so the card's id view is not found in home.
        assertNull(home.findViewById(R.id.membershipID));
    }

    @Test
    public void cardVerificationBarcodeAndRefreshAfterAWeek() throws Exception
    {
        lookUp("pat.morgan@example.com", "Morgan", "100234");
        assertEquals("Membership Found", ShadowToast.getTextOfLatestToast());
        // lookUp returns on the first toast; idle gives the card time to be built before its views
        // are read.
        AppRunner.idle();
        assertEquals("100234", ((TextView) home.findViewById(R.id.membershipID)).getText().toString());
        assertEquals("Number of Children - 2", ((TextView) home.findViewById(R.id.membershipChildrenNumber)).getText().toString());
        ListView members = (ListView) home.findViewById(R.id.list);
        assertEquals(2, members.getAdapter().getCount());
        // getView builds the second member's row directly, so its texts can be read without the
        // list being laid out.
        List<String> second = AppRunner.texts(members.getAdapter().getView(1, null, members));
        assertTrue(second.toString(), second.contains("Robin Morgan") && second.contains("100235") && second.contains("Family"));
        assertNull(((ImageView) home.findViewById(R.id.barcodeView)).getDrawable());

        home.findViewById(R.id.verifyButton).performClick();
        Activity code = AppRunner.next(home);
        assertTrue(code instanceof CentamanVerificationActivity);
        EditText field = (EditText) code.findViewById(R.id.verificationCode);
        field.setText("4821");
        // Enter on the code field submits it; the activity is finishing at once, holding its
        // result for returnResult.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(code.isFinishing());
        returnResult(code);
        assertEquals(View.GONE, home.findViewById(R.id.verifyButton).getVisibility());
        assertNotNull(((ImageView) home.findViewById(R.id.barcodeView)).getDrawable());

        // Eight days on (its stored time moves back; 0 would mean never), the card refreshes from the server.
        SharedPreferences stored = home.getSharedPreferences("CentamanMembership", 0);
        // The stored time is milliseconds since the epoch; moving it back 8 days, 691,200,000 ms,
        // makes the card older than a week.
        long updated = stored.getLong("lastUpdated", 0);
        if (updated != 0)
            stored.edit().putLong("lastUpdated", updated - 8L * 24 * 60 * 60 * 1000).commit();
        ShadowDialog.reset();
        AboutTest.open(home, "Membership");
        ProgressDialog updating = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(updating);
        assertEquals("Updating ...", shadowOf(updating).getMessage());
        // The dialog closes once the update reply is handled; then lastUpdated must lie within the
        // last minute.
        AppRunner.idleUntil(() -> !updating.isShowing());
        assertTrue(stored.getLong("lastUpdated", 0) > System.currentTimeMillis() - 60000);
        assertNotNull(((ImageView) home.findViewById(R.id.barcodeView)).getDrawable());

        // Cancelling the update and leaving the screen before the reply (setup() would let the reply in while
        // the screen is up): the reply still refreshes the stored card.
        stored.edit().putLong("lastUpdated", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        // create, start, postCreate and resume bring the screen up with its Updating dialog, which
        // is cancelled before the screen is torn down.
        ActivityController<CentamanActivity> left = Robolectric.buildActivity(CentamanActivity.class).create().start().postCreate(null).resume();
        ShadowDialog.getLatestDialog().cancel();
        left.pause().stop().destroy();
        AppRunner.idleUntil(() -> stored.getLong("lastUpdated", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void flipSideShowsTheVenueAndDeletes() throws Exception
    {
        lookUp("pat.morgan@example.com", "Morgan", "100234");
        // The membership module in its own screen, as a dashboard or a link opens it, shows the stored card.
        home.startActivity(new Intent(home, AppConfig.getFirstModuleConfigFor("CENTAMAN").getActivity()));
        home = AppRunner.next(home);
        assertTrue(home instanceof CentamanActivity);
        assertEquals("100234", ((TextView) home.findViewById(R.id.membershipID)).getText().toString());
        // Turned, the screen still holds the one card.
        CentamanActivity turned = Robolectric.buildActivity(CentamanActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fragmentContainer)).getChildCount());

        shadowOf(home).clickMenuItem(0);
        Activity flip = AppRunner.next(home);
        assertTrue(flip instanceof CentamanCardFlipsideActivity);
        List<String> venue = AppRunner.texts(flip.getWindow().getDecorView());
        assertTrue(venue.toString(), venue.contains("Riverside Members") && venue.contains("+13125550111")
                && venue.contains("members@riverside.example"));

        // Item id 1 is the flip side's delete action, which asks for confirmation first.
        flip.onMenuItemSelected(0, new RoboMenuItem(1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all membership information?", shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(flip.isFinishing());
        // After the flip side's result, home shows the lookup form again with the member id
        // cleared.
        returnResult(flip);
        assertTrue(home.findViewById(R.id.btnLookupMembership).isShown());
        assertEquals("", ((EditText) home.findViewById(R.id.editTextMemberID)).getText().toString());
        // The default true makes this fail if the key was removed instead of set to false.
        assertEquals(false, home.getSharedPreferences("CentamanMembership", 0).getBoolean("isPresent", true));
    }
}
