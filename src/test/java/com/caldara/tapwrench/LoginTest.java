/*
 * Covers the LoginRequired flow on the drawer home screen: wrong credentials raise a toast, Sign
 * Up opens the join page in another activity, correct credentials bring up the landing module, and
 * Log Out from the options menu brings back the form. The static UserSession.session field is
 * cleared by reflection before and after each test, so no logged-in state passes from one test to
 * the next.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.caldara.tapwrench.util.UserSession;

/** With LoginRequired the drawer shows the login form until the CMS accepts the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
        newProcess();
    }

    @After
    public void restore() throws Exception
    {
        ConfigVariant.restore();
        newProcess();
    }

    /** The session is kept for the whole process; a new process starts without it. */
    private static void newProcess() throws Exception
    {
        // session is a private static field, so it is reached by reflection; set with a null
        // target works because the field is static.
        Field session = UserSession.class.getDeclaredField("session");
        session.setAccessible(true);
        session.set(null, null);
    }

    private static void logIn(Activity home, String username, String password)
    {
        ((EditText) home.findViewById(R.id.txtEmailAddress)).setText(username);
        ((EditText) home.findViewById(R.id.txtPassword)).setText(password);
        // The username and password are filled in before the tap, since the login button reads
        // both fields.
        home.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginSignUpAndLogOut() throws Exception
    {
        // LoginRequired is put into the config before launch, so the home screen starts on the
        // login form.
        ConfigVariant.edit().put("LoginRequired", true);
        final Activity home = AppRunner.launch();
        assertEquals("Login Required", DrawerTest.title(home));

        logIn(home, "jamie", "wrong");
        // The toast comes after the credentials are checked, so the looper is idled until that
        // text is the latest toast.
        AppRunner.idleUntil(() -> "Check your username and/or password and try again.".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.btnSignUp).performClick();
        // The join page is opened in another activity; the shadow records the started intent,
        // whose data is the site's join URL.
        assertEquals("http://127.0.0.1:8089/profile/join/", shadowOf(home).getNextStartedActivity().getDataString());

        logIn(home, "jamie", "river123");
        // The landing module's content, with its Explore text, shows up only after a successful
        // login.
        AppRunner.idleUntil(() -> AppRunner.texts(home.findViewById(R.id.content_frame)).contains("Explore"));
        assertEquals("Welcome", DrawerTest.title(home));

        DrawerTest.tapRow(home, "About Us");
        // On the About Us screen, options menu item 0 is Log Out.
        assertEquals("Log Out", shadowOf(home).getOptionsMenu().findItem(0).getTitle());
        shadowOf(home).clickMenuItem(0);
        AppRunner.idle();
        assertEquals("Login Required", DrawerTest.title(home));
        assertNotNull(home.findViewById(R.id.btnLogin));

        // Logged out stays logged out: the home screen opened again asks for the login.
        Activity again = Robolectric.buildActivity(DrawerNavigationActivity.class).setup().get();
        AppRunner.idle();
        assertEquals("Login Required", DrawerTest.title(again));
    }
}
