/*
 * Drives the About module through the whole app: it starts the local CMS server, launches from the
 * splash screen to home and taps the About Us drawer row. It then checks the content frame's
 * visible texts in layout order and the banner image. Last, it taps the final link button and
 * starts the activity it asked for with AppRunner.next.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** About shows its text, banner and one button per link; a button opens its module. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest
{
    /** Taps the drawer row with the title, as the user does. */
    static void open(Activity home, String title)
    {
        // tapDrawerRow skips section headers, fails with an AssertionError when no row has the
        // title, and idles the looper so the module's screen is loaded on return.
        AppRunner.tapDrawerRow(home, title);
    }

    @Test
    public void textBannerAndButtonsThatOpenTheirModules() throws Exception
    {
        AppRunner.startCms();
        Activity home = AppRunner.launch();
        open(home, "About Us");

        assertEquals("About Us", ((ActionBarActivity) home).getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Riverside Center is a museum, garden and market hall on the river. Open every day.",
                "Plan Your Visit", "Website", "Our History"), AppRunner.texts(home.findViewById(R.id.content_frame)));
        ImageView banner = (ImageView) home.findViewById(R.id.header_image);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());

        LinearLayout links = (LinearLayout) home.findViewById(R.id.content_layout);
        // The history link is taken as the layout's last child; the title check below confirms
        // which module opened.
        links.getChildAt(links.getChildCount() - 1).performClick();
        Activity history = AppRunner.next(home);
        assertTrue(history instanceof CustomContentActivity);
        assertEquals("Our History", ((ActionBarActivity) history).getSupportActionBar().getTitle());
    }
}
