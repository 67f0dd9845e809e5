package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.WebFragment;

/** The store detail, and a store starred on its page is still a favourite after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest
{
    /** River Cafe's Hours in the sample site, Sunday first. */
    private static final String[] HOURS = { "8:00 AM - 4:00 PM", "7:00 AM - 6:00 PM", "7:00 AM - 6:00 PM",
            "7:00 AM - 6:00 PM", "7:00 AM - 6:00 PM", "7:00 AM - 8:00 PM", "8:00 AM - 8:00 PM" };

    @Test
    public void storePageAndItsFavouriteStarSurviveARestart() throws Exception
    {
        Activity store = DirectoryRunner.tapRow(DirectoryRunner.open("Stores"), 0);
        assertEquals("River Cafe", DirectoryRunner.title(store));
        List<String> texts = AppRunner.texts(store.getWindow().getDecorView());
        assertEquals(HOURS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], texts.get(0));
        assertTrue(texts.contains("Coffee and cake by the water. Breakfast all day."));
        assertEquals(Arrays.asList("River Cafe", "Two Coffees for One"), AppRunner.texts(store.findViewById(R.id.promotions)));
        assertEquals(Arrays.asList("Web", "Facebook", "Instagram", "Twitter"), AppRunner.texts(store.findViewById(R.id.socialItems)));
        // The directory's plan leaves out the banner and keeps social media. The banner follows the plan when the
        // window gets the focus back from the loading dialog, which the host does not tell the activity.
        store.onWindowFocusChanged(true);
        assertEquals(View.GONE, store.findViewById(R.id.bannerImageView).getVisibility());

        store.findViewById(1).performClick(); // the Facebook row
        Intent web = shadowOf(store).getNextStartedActivity();
        assertEquals("http://www.facebook.com/rivercafe", web.getStringExtra(WebFragment.OPTIONS.URL.toString()));

        store.findViewById(R.id.favButton).performClick();
        assertStarOn(store);

        Activity favourites = DirectoryRunner.open("My Stores");
        assertEquals(Arrays.asList("River Cafe", "Food & Drink"), AppRunner.texts(favourites.findViewById(android.R.id.list)));
        assertStarOn(DirectoryRunner.tapRow(favourites, 0));
    }

    private static void assertStarOn(Activity store)
    {
        ImageButton star = (ImageButton) store.findViewById(R.id.favButton);
        assertEquals(R.drawable.directory_favorite_on, shadowOf(star.getDrawable()).getCreatedFromResId());
    }
}
