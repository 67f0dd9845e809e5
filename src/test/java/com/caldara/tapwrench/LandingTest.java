/*
 * Robolectric tests of the landing module. The first test covers the background image, the
 * swipeable panels, a panel button that opens a directory module, and two buttons that each open
 * the drawer. The second checks that panels are rebuilt after leaving the module and coming back
 * through the drawer. The third uses ControllerType 1, where the landing screen is the home screen
 * and its buttons start the drawer screen instead.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The landing module's background, panels and buttons. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest
{
    @Before
    public void startCms() throws Exception
    {
        AppRunner.startCms();
    }

    @After
    public void restoreConfig()
    {
        ConfigVariant.restore();
    }

    @Test
    public void backgroundPanelsAndButtons() throws Exception
    {
        final Activity home = AppRunner.launch();
        final ImageView background = (ImageView) home.findViewById(R.id.imageViewBackground);
        // The background image loads later, so the test waits for it; the video background stays
        // hidden.
        AppRunner.idleUntil(() -> background.getDrawable() != null);
        assertEquals(View.GONE, home.findViewById(R.id.videoViewBackground).getVisibility());

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the third panel and idling lets it build its views before its button is looked
        // up by tag.
        pager.setCurrentItem(2);
        AppRunner.idle();
        pager.findViewWithTag("DIRECTORY-101").performClick();
        Activity directory = AppRunner.next(home);
        assertTrue(directory instanceof StoreDirectoryHomeActivity);
        assertEquals("Market Hall", DrawerTest.title(directory));

        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        View drawer = home.findViewById(R.id.drawer);
        // Both buttons must open the drawer. It is closed in between, with animations run, so that
        // the second check is not still seeing the first open.
        home.findViewById(R.id.button).performClick();
        AppRunner.animate(home);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        drawerLayout.closeDrawer(drawer);
        AppRunner.animate(home);
        home.findViewById(R.id.button2).performClick();
        AppRunner.animate(home);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
    }

    /** The panels of a landing module opened again from the drawer are shown again. */
    @Test
    public void panelsShowOnASecondVisit()
    {
        Activity home = AppRunner.launch();
        DrawerTest.tapRow(home, "About Us");
        DrawerTest.tapRow(home, "Home");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertNotNull(pager.findViewWithTag("EVENTS-41"));
        assertNotNull(pager.findViewWithTag("EXHIBITS-51"));
    }

    /** With ControllerType 1 the landing screen is the home screen, and its buttons open the drawer screen. */
    @Test
    public void buttonsOfTheLandingHomeOpenTheDrawerScreen()
    {
        // Set before launch, because the launch decides which activity becomes the home screen.
        ConfigVariant.edit().put("ControllerType", 1L);
        Activity home = AppRunner.launch();
        assertTrue(home instanceof LandingActivity);
        home.findViewById(R.id.button).performClick();
        assertTrue(AppRunner.next(home) instanceof DrawerNavigationActivity);
        home.findViewById(R.id.button2).performClick();
        assertTrue(AppRunner.next(home) instanceof DrawerNavigationActivity);
    }
}
